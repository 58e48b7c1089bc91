package algorithm.impl.eventheap.iterator;

import instance.Machine;

import java.util.ArrayList;
import java.util.List;

public class SubsetIterator implements MyIterator {
    // subsets are encoded as bitmasks; element i is included if bit count-1-i is set
    private int count;
    private int subset;
    private final List<Machine> list;

    public SubsetIterator(List<Machine> list) {
        this.count = list.size();
        // Counts down from the all-ones mask to 1, so the empty subset is never returned. For
        // count 3: 7 gives {0,1,2}, 6 gives {0,1}, and 1 gives {2}.
        this.subset = (int) Math.pow(2, count) - 1;
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        // An empty list gives mask 0, so there is no subset at all.
        return subset > 0;
    }

    @Override
    public List<Machine> getNext() {
        List<Machine> result = new ArrayList<>();
        for (int i = 0; i <= count; i++) {
            if (this.bitSet(this.subset, count - 1 - i)) {
                result.add(list.get(i));
            }
        }
        this.subset--;
        return result;
    }

    /**
     * Method testing whether the bit at given position 'position' is set in number 'subset'.
     *
     * @param subset   Number
     * @param position Position id
     * @return True if bit is set at given position
     */

    private boolean bitSet(int subset, int position) {
        return ((subset & (1L << position)) != 0);
    }
}
