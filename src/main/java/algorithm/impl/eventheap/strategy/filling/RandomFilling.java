package algorithm.impl.eventheap.strategy.filling;

import algorithm.impl.eventheap.strategy.FillingStrategy;

import instance.Machine;
import instance.Vehicle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class RandomFilling implements FillingStrategy {
    @Override
    public Map<Machine, Integer> fillingStrategy(List<Machine> machines, int hourIndex, Map<Machine, Integer> solved) {
        // If already solved, just return the same solution
        if (!solved.keySet().isEmpty()) {
            return solved;
        }

        int remainingMaterial = Vehicle.materialCapacityGlobal;
        Map<Machine, Integer> resultMap = new HashMap<>();

        for (Machine machine : machines) {
            // Every machine first gets 1 unit, which is taken from the vehicle capacity below.
            resultMap.put(machine, 1);
        }

        remainingMaterial -= machines.size();

        // Sum of the maxMaterial needed by machines
        int sumNeeded = machines.stream().map(Machine::getMaxMaterialNeeded).reduce(0, Integer::sum);

        // We cap the total material available by the total needed by the machines in the instance
        remainingMaterial = Math.min(remainingMaterial, sumNeeded);
        for (int i = 0; remainingMaterial > 0 && i < machines.size(); i++) {
            Machine machine = machines.get(i);
            // The upper bound is exclusive: with 10 remaining and a maximum need of 4 the draw is
            // 0 to 3. Machines earlier in the list draw first, so later ones may get nothing
            // extra.
            int rand = ThreadLocalRandom.current().nextInt(0,
                                            Math.min(machine.getMaxMaterialNeeded(),
                                                    remainingMaterial));
            resultMap.put(machine, resultMap.get(machine) + rand);
            remainingMaterial -= rand;
        }
        return resultMap;
    }
}
