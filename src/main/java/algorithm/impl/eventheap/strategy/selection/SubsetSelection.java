/*
 * Hands the whole iteration to a SubsetIterator over the hour's machines, rebuilt on each init.
 * The fillingHint and feedback have no effect.
 */
package algorithm.impl.eventheap.strategy.selection;

import algorithm.impl.eventheap.iterator.SubsetIterator;
import algorithm.impl.eventheap.strategy.SelectionStrategy;

import instance.Machine;

import java.util.List;
import java.util.Map;

public class SubsetSelection implements SelectionStrategy {

  private SubsetIterator subsetIterator = null;

  @Override
  public void initSelectionStrategy(List<Machine> machines, int hourIndex) {
    this.subsetIterator = new SubsetIterator(machines);
  }

  @Override
  public boolean hasNext() {
    return subsetIterator.hasNext();
  }

  @Override
  public List<Machine> getNext(Map<Machine, Integer> fillingHint) {
    return subsetIterator.getNext();
  }

  @Override
  public void selectionFeedback() {
  }
}
