/*
 * Checks every machine's material constraints when an hour ends and, if they hold, removes that
 * hour's demand from each machine's stock. The check and the consumption both use the hour index
 * derived from the event time, and the outcome is returned as a ConstraintChecking result carrying
 * the event type and time.
 */
package algorithm.impl.eventheap.event;

import algorithm.impl.eventheap.EventHeap;
import algorithm.impl.eventheap.helper.Priority;
import algorithm.impl.eventheap.result.EventType;
import algorithm.impl.eventheap.result.Result;
import algorithm.impl.eventheap.result.impl.ConstraintChecking;
import algorithm.impl.eventheap.strategy.Strategy;

import instance.Instance;
import instance.Machine;

public class HourEnd extends Event {
    public HourEnd(int id, double time) {
        super(id, time, Priority.HIGH);
    }

    @Override
    public Result handle(Instance instance, EventHeap eventHeap, Strategy helper) {
        Machine[] machines = instance.getMachines();
        EventType t;

        // Material is consumed only when the check succeeds, so a failing hour leaves every stock
        // unchanged.
        if ((t = materialDemandsSatisfied(machines)).isOk()) {
            consumeMaterial(machines);
        }

        return new ConstraintChecking(t, this.getTime());
    }

    @Override
    public String toString() {
        return "HourEnd     { id = " + this.getId() + ", time = " + this.getTime() + ", priority = " + this.getPriority() + " }";
    }

    /*
     * Checks every machine's stock against its capacity and the demand of the current hour
     */
    private EventType materialDemandsSatisfied(Machine[] machines) {
        int currentHour = this.getHourIndex();

        // The first machine that fails decides the result, and later machines are not examined.
        for (Machine m : machines) {
            if (m.getCurrentState() > m.getCapacity()) {
                return EventType.TOO_MUCH_MATERIAL;
            }
            if (m.getCurrentState() < m.getDemandAtHour(currentHour)) {
                return EventType.NOT_ENOUGH_MATERIAL;
            }
        }

        return EventType.MATERIAL_CONSTRAINTS_SATISFIED;
    }

    private void consumeMaterial(Machine[] machines) {
        int currentHour = this.getHourIndex();

        for (Machine m : machines) {
            m.setCurrentState(m.getCurrentState() - m.getDemandAtHour(currentHour));
        }
    }

    @Override
    public int setHourIndex() {
        // An event at 7200 s gets index 1, the hour that just ended; one at 3600 s gets index 0.
        return (int) (this.getTime() / 3600) - 1;
    }
}
