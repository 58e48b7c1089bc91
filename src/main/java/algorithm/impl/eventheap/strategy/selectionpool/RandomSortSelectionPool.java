/*
 * Builds the hour's selection pool from getMachinesWithDemand in a random order.
 * Collections.shuffle reorders the returned list in place, so that list must be mutable.
 */
package algorithm.impl.eventheap.strategy.selectionpool;

import algorithm.impl.eventheap.strategy.SelectionPoolStrategy;

import instance.Instance;
import instance.Machine;

import java.util.Collections;
import java.util.List;

public class RandomSortSelectionPool implements SelectionPoolStrategy {

  @Override
  public List<Machine> getSelectionPool(Instance instance, int hourIndex) {
    List<Machine> machinesWithDemand = getMachinesWithDemand(instance, hourIndex);
    Collections.shuffle(machinesWithDemand);
    return machinesWithDemand;
  }
}
