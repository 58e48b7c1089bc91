/*
 * Builds the hour's selection pool from the machines that getMachinesWithDemand returns. The list
 * is sorted in place so that the machine needing the most material at that hour comes first, which
 * requires a mutable list.
 */
package algorithm.impl.eventheap.strategy.selectionpool;

import algorithm.impl.eventheap.strategy.SelectionPoolStrategy;

import instance.Instance;
import instance.Machine;

import java.util.List;

public class DemandSortSelectionPool implements SelectionPoolStrategy {

  @Override
  public List<Machine> getSelectionPool(Instance instance, int hourIndex) {
    List<Machine> machinesWithDemand = getMachinesWithDemand(instance, hourIndex);
    machinesWithDemand.sort(new Machine.MachineComparator(hourIndex));
    return machinesWithDemand;
  }
}
