/*
 * Base type for the outcome of handling an event, holding its kind, start time and duration in
 * public fields. Subclasses define its objective value, JSON form, effect on a vehicle and how it
 * joins a Solution. A separate flag marks results chosen for the solution.
 */
package algorithm.impl.eventheap.result;

import algorithm.Solution;

import instance.Vehicle;

import json.solution.ResultJson;

public abstract class Result {

    public EventType eventType;
    public double startTime;
    public double timeNeeded;

    private boolean includeInSolution = false;
    private String name;

    /**
     * Leaves the event type null and both times at zero.
     */
    public Result() {

    }

    public Result(EventType eventType, double startTime) {
        this.eventType = eventType;
        this.startTime = startTime;
    }

    public Result(EventType eventType, double startTime, double timeNeeded) {
        this.eventType = eventType;
        this.startTime = startTime;
        this.timeNeeded = timeNeeded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isIncludeInSolution() {
        return includeInSolution;
    }

    /**
     * No method resets this flag, so once a result is marked as included it stays included.
     */
    public void includeInSolution() {
        this.includeInSolution = true;
    }

    public abstract double getObjective();

    public abstract ResultJson getResultJson();

    public abstract void executeRoute(Vehicle vehicle);

    public abstract void addSelfToSolution(Solution solution);

    @Override
    public String toString() {
        // Only the duration appears in the text; the event type and start time are left out.
        return "Result{" +
                "timeNeeded=" + timeNeeded +
                '}';
    }

    public EventType getEventType() {
        return eventType;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getTimeNeeded() {
        return timeNeeded;
    }
}
