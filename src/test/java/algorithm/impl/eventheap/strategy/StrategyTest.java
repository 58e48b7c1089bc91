package algorithm.impl.eventheap.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import algorithm.impl.eventheap.strategy.filling.EvenFilling;
import algorithm.impl.eventheap.strategy.filling.RandomFilling;
import algorithm.impl.eventheap.strategy.selection.KElemSubsetSelection;

import instance.Machine;
import instance.TestInstances;
import instance.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StrategyTest {

    /**
     * Machines needing 1, 5 and 5 with capacities 2, 5 and 5, for a vehicle carrying 10.
     */
    private static List<Machine> machines() {
        Machine[] machines = {
                new Machine(1, 10, 0, 2, new int[]{1}),
                new Machine(2, 20, 0, 5, new int[]{5}),
                new Machine(3, 30, 0, 5, new int[]{5})
        };
        TestInstances.build(new Vertex(0, 0, 0), machines, 1, 10, 100, 1);
        return List.of(machines);
    }

    @Test
    void evenFillingSharesFairlyAndRedistributesTheLeftoverWithinFreeCapacity() {
        List<Machine> machines = machines();
        Map<Machine, Integer> filling = new EvenFilling().fillingStrategy(machines, 0, new HashMap<>());
        // Fair share 3 and leftover 1; the first machine needs only 1, so 3 are redistributed in
        // list order up to each machine's free capacity.
        assertEquals(2, filling.get(machines.get(0)));
        assertEquals(5, filling.get(machines.get(1)));
        assertEquals(3, filling.get(machines.get(2)));
    }

    @Test
    void fillingsReturnASolvedHintUnchanged() {
        List<Machine> machines = machines();
        Map<Machine, Integer> hint = new HashMap<>(Map.of(machines.get(1), 4));
        assertSame(hint, new EvenFilling().fillingStrategy(machines, 0, hint));
        assertSame(hint, new RandomFilling().fillingStrategy(machines, 0, hint));
        assertEquals(Map.of(machines.get(1), 4), hint);
    }

    @Test
    void randomFillingGivesEachMachineOneAndNeverMoreThanTheVehicleCarries() {
        List<Machine> machines = machines();
        for (int run = 0; run < 200; run++) {
            Map<Machine, Integer> filling = new RandomFilling().fillingStrategy(machines, 0, new HashMap<>());
            int sum = 0;
            for (Machine machine : machines) {
                assertTrue(filling.get(machine) >= 1);
                sum += filling.get(machine);
            }
            assertTrue(sum <= 10);
        }
    }

    @Test
    void kElemSubsetSelectionStartsEveryEventFromItsK() {
        List<Machine> machines = machines();
        KElemSubsetSelection selection = new KElemSubsetSelection(2);
        selection.initSelectionStrategy(machines, 0);
        List<Integer> sizes = new ArrayList<>();
        while (selection.hasNext()) {
            sizes.add(selection.getNext(new HashMap<>()).size());
        }
        assertEquals(List.of(2, 2, 2, 1, 1, 1), sizes);

        selection.initSelectionStrategy(machines, 0);
        assertTrue(selection.hasNext());
        assertEquals(2, selection.getNext(new HashMap<>()).size());

        selection.initSelectionStrategy(machines.subList(0, 1), 0);
        assertTrue(selection.hasNext());
        assertEquals(1, selection.getNext(new HashMap<>()).size());
        assertFalse(selection.hasNext());
    }
}
