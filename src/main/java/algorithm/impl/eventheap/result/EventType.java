/*
 * Outcome kinds of handled events, each flagged with whether the run may continue. Only the two
 * material violations are not ok, and cannotContinue is simply the negation of isOk.
 */
package algorithm.impl.eventheap.result;

public enum EventType {
    TOO_MUCH_MATERIAL(false),
    NOT_ENOUGH_MATERIAL(false),
    MATERIAL_CONSTRAINTS_SATISFIED(true),
    NO_MACHINE_TO_SUPPLY(true),
    VEHICLE_DISPATCHED(true),
    VEHICLE_NOT_DISPATCHED_LOW_BATTERY(true),
    NOT_SCHEDULABLE(true),
    VEHICLE_NOT_DISPATCHED_NOT_ENOUGH_TIME(true);

    private boolean isOk;

    EventType(boolean isOk) {

        this.isOk = isOk;
    }

    public boolean cannotContinue() {
        return !this.isOk;
    }

    public boolean isOk() {
        return this.isOk;
    }
}
