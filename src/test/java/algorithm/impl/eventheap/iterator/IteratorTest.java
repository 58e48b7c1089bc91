package algorithm.impl.eventheap.iterator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import instance.Machine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IteratorTest {

    private static List<Machine> machines(int count) {
        List<Machine> machines = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            machines.add(new Machine(i, i, 0, 5, new int[]{1}));
        }
        return machines;
    }

    private static List<Integer> ids(List<Machine> machines) {
        return machines.stream().map(Machine::getId).toList();
    }

    @Test
    void kElemSubsetIteratorGivesEveryKSubsetOnceInOrder() {
        KElemSubsetIterator iterator = new KElemSubsetIterator(machines(4), 2);
        List<List<Integer>> subsets = new ArrayList<>();
        while (iterator.hasNext()) {
            subsets.add(ids(iterator.getNext()));
        }
        assertEquals(List.of(List.of(0, 1), List.of(0, 2), List.of(0, 3), List.of(1, 2), List.of(1, 3), List.of(2, 3)),
                subsets);
    }

    @Test
    void subsetIteratorGivesEveryNonEmptySubsetOnce() {
        SubsetIterator iterator = new SubsetIterator(machines(3));
        Set<List<Integer>> subsets = new HashSet<>();
        int count = 0;
        while (iterator.hasNext()) {
            subsets.add(ids(iterator.getNext()));
            count++;
        }
        assertEquals(7, count);
        assertEquals(7, subsets.size());
        assertFalse(subsets.contains(List.of()));
        assertFalse(new SubsetIterator(machines(0)).hasNext());
    }
}
