/*
 * Gives each of two ranks a fixed integer through getValue, which callers compare; a new rank
 * would need a value placed relative to 0 and 1.
 */
package algorithm.impl.eventheap.helper;

/**
 * Breaks ties between events at the same time: the lower value is handled first, so an HourEnd
 * (HIGH) checks and consumes the hour's material before a VehicleReady (LOW) dispatches.
 */
public enum Priority {
    HIGH(0),
    LOW(1);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
