package algorithm.impl.eventheap.strategy.filling;

import algorithm.impl.eventheap.strategy.FillingStrategy;

import instance.Machine;
import instance.Vehicle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvenFilling implements FillingStrategy {

    @Override
    public Map<Machine, Integer> fillingStrategy(List<Machine> machines, int hourIndex, Map<Machine, Integer> solved) {
        // If already solved, just return the same solution
        if (!solved.keySet().isEmpty()) {
            return solved;
        }

        Map<Machine, Integer> resultMap = new HashMap<>();

        // Every machine gets the same amount of material, as much as possible
        // If some machines need less material, they get a max of what they need,
        // and the surplus is redistributed in a separate filling
        int fairShare = Vehicle.materialCapacityGlobal / machines.size();

        int leftover = Vehicle.materialCapacityGlobal % machines.size();

        for (Machine machine : machines) {
            int needed = machine.getMaterialNeeded(hourIndex);
            if (needed < fairShare) {
                // A machine needing only 1 of a fair share of 3 returns 2 units to the leftover.
                leftover += (fairShare - needed);
                resultMap.put(machine, needed);
            } else {
                resultMap.put(machine, fairShare);
            }
        }

        for (Machine machine : machines) {
            if (leftover <= 0) {
                break;
            }
            // The second pass is bounded by free machine capacity, not by need, and serves
            // machines in list order until the leftover is spent.
            int max = machine.getCapacity() - machine.getCurrentState() - resultMap.get(machine);
            int supplied = Math.min(leftover, max);
            leftover -= supplied;
            resultMap.put(machine, resultMap.get(machine) + supplied);
        }
        return resultMap;
    }
}
