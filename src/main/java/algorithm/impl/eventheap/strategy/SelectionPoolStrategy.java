/*
 * Declares how the machines considered for an hour are chosen. The default helper returns a new
 * list, in instance order, of machines whose material needed for that hour is positive, empty if
 * none.
 */
package algorithm.impl.eventheap.strategy;

import instance.Instance;
import instance.Machine;

import java.util.ArrayList;
import java.util.List;

public interface SelectionPoolStrategy {
    public List<Machine> getSelectionPool(Instance instance, int hourIndex);

    default List<Machine> getMachinesWithDemand(Instance instance, int hourIndex) {
        List<Machine> machinesWithDemand = new ArrayList<>();
        for (Machine machine : instance.getMachines()) {
            if (machine.getMaterialNeeded(hourIndex) > 0) {
                machinesWithDemand.add(machine);
            }
        }
        return machinesWithDemand;
    }
}
