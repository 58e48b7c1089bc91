/*
 * Hands out machine subsets in shrinking sizes: every subset of size k from a KElemSubsetIterator,
 * then a new iterator for k-1 once that runs dry, and so on down to size 1. On each init, k is
 * clamped to the pool size. configuredK keeps the starting value, so later hours begin from it
 * again.
 */
package algorithm.impl.eventheap.strategy.selection;

import algorithm.impl.eventheap.iterator.KElemSubsetIterator;
import algorithm.impl.eventheap.strategy.SelectionStrategy;

import instance.Machine;

import java.util.List;
import java.util.Map;

public class KElemSubsetSelection implements SelectionStrategy {

  private KElemSubsetIterator kElemSubsetIterator = null;
  private List<Machine> machines = null;
  private int k;
  /**
   * The k the strategy was built with; every init starts again from it.
   */
  private final int configuredK;

  public KElemSubsetSelection(int k) {
    this.k = k;
    this.configuredK = k;
  }

  @Override
  public void initSelectionStrategy(List<Machine> machines, int hourIndex) {
    this.machines = machines;
    this.k = Math.min(machines.size(), configuredK);
    this.kElemSubsetIterator = new KElemSubsetIterator(this.machines, this.k);
  }

  @Override
  public boolean hasNext() {
    // hasNext also advances state by swapping in the iterator for the next smaller size, so it
    // must be called before each getNext.
    if (!kElemSubsetIterator.hasNext() && k == 1) {
      return false;
    } else if (!kElemSubsetIterator.hasNext()) {
      k--;
      kElemSubsetIterator = new KElemSubsetIterator(this.machines, this.k);
    }
    return true;
  }

  @Override
  public List<Machine> getNext(Map<Machine, Integer> fillingHint) {
    return kElemSubsetIterator.getNext();
  }

  @Override
  public void selectionFeedback() {
  }
}
