/*
 * Declares how groups of machines are set up, checked, fetched against the solved map and given
 * feedback.
 */
package algorithm.impl.eventheap.strategy;

import instance.Machine;

import java.util.List;
import java.util.Map;

public interface SelectionStrategy {
    public void initSelectionStrategy(List<Machine> machines, int hourIndex);

    public boolean hasNext();

    public List<Machine> getNext(Map<Machine, Integer> solved);

    public void selectionFeedback();
}
