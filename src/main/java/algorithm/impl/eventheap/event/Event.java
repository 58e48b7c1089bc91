package algorithm.impl.eventheap.event;

import algorithm.impl.eventheap.EventHeap;
import algorithm.impl.eventheap.helper.Priority;
import algorithm.impl.eventheap.result.Result;
import algorithm.impl.eventheap.strategy.Strategy;

import instance.Instance;

/**
 * Orders events by time and breaks ties by priority value, the lower value first. Events with
 * equal time and priority compare as 0 whatever their ids.
 */
public abstract class Event implements Comparable<Event> {
    private final int id;
    private final double time;
    private final Priority priority;
    private final int hourIndex;

    public Event(int id, double time, Priority priority) {
        this.id = id;
        this.time = time;
        this.priority = priority;
        // Runs the subclass override while the superclass constructor is still running, before
        // subclass fields are assigned. Overrides may therefore use only getTime().
        this.hourIndex = setHourIndex();
    }

    public abstract Result handle(Instance instance, EventHeap eventHeap, Strategy strategy);

    public abstract int setHourIndex();

    /*
     * Returns negative integer, zero, or a positive integer as this object is less than,
     * equal to, or greater than the specified object.
     */
    @Override
    public final int compareTo(Event e) {
        int c = Double.compare(this.time, e.getTime());

        // On equal times, priority decides which event is handled first.
        if (c == 0) {
            // if time equal, look at priority
            return Integer.compare(this.priority.getValue(), e.priority.getValue());
        }

        return c;
    }

    @Override
    public abstract String toString();

    public final double getTime() {
        return time;
    }

    public final Priority getPriority() {
        return priority;
    }

    public final int getId() {
        return id;
    }

    public final int getHourIndex() {
        return hourIndex;
    }
}
