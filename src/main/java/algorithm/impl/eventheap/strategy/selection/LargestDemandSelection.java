/*
 * Offers the pool's machines one at a time as single-element lists, in the pool's own order. With
 * a pool sorted by DemandSortSelectionPool, the largest need therefore comes first. The
 * fillingHint and feedback are ignored.
 */
package algorithm.impl.eventheap.strategy.selection;

import algorithm.impl.eventheap.strategy.SelectionStrategy;

import instance.Machine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LargestDemandSelection implements SelectionStrategy {

  private List<Machine> machines = null;
  private int i = 0;


  @Override
  public void initSelectionStrategy(List<Machine> machines, int hourIndex) {
    this.machines = machines;
    i = 0;
  }

  @Override
  public boolean hasNext() {
    return i < machines.size();
  }

  @Override
  public List<Machine> getNext(Map<Machine, Integer> fillingHint) {
    // A new ArrayList is built, so callers can change the returned list.
    return new ArrayList<Machine>(Arrays.asList(machines.get(i++)));
  }

  @Override
  public void selectionFeedback() {

  }
}
