/*
 * Enumerates every k-element subset of a machine list in lexicographic order of indices. The
 * current index combination is held in an array that each getNext advances, and hasNext reports
 * whether a later combination exists.
 */
package algorithm.impl.eventheap.iterator;

import instance.Machine;

import java.util.ArrayList;
import java.util.List;

public class KElemSubsetIterator implements MyIterator {
    private int[] currentState;
    private final List<Machine> list;
    private int k;

    public KElemSubsetIterator(List<Machine> list, int k) {
        this.list = list;
        this.k = k;

        currentState = new int[this.k];
        for (int i = 0; i < currentState.length; i++) {
            currentState[i] = i;
        }
        // Lowering the last index makes the first getNext step to 0..k-1, so that subset is
        // returned first.
        currentState[currentState.length - 1]--;
    }
    private List<Machine> getList() {
        List<Machine> resultList = new ArrayList<>();
        for (int i = 0; i < currentState.length; i++) {
            resultList.add(list.get(currentState[i]));
        }
        return resultList;
    }

    @Override
    public boolean hasNext() {
        int n = list.size();
        int i = k - 1;
        // Index i can reach at most n-k+i; scanning from the right finds the rightmost position
        // that can still advance.
        while ((i >= 0) && (currentState[i] == n - k + i)) {
            i--;
        }
        return (i >= 0);
    }

    @Override
    public List<Machine> getNext() {
        int n = list.size();
        int i = k - 1;
        while ((i >= 0) && (currentState[i] == n - k + i)) {
            i--;
        }
        int[] st = new int[currentState.length];
        System.arraycopy(currentState, 0, st, 0, currentState.length);

        // Advances position i and resets the positions after it to consecutive values; with n=4
        // and k=2, [0,3] becomes [1,2]. Assumes hasNext is true.
        for (int j = i; j < k; j++) {
            st[j] = currentState[i] + 1 + j - i;
        }
        currentState = st;
        return getList();
    }
}
