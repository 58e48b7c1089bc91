/*
 * Marks a point in time at which constraints are checked, with no vehicle, material or duration
 * data of its own. It adds zero to the objective and does nothing when executed. A solution files
 * it as a constraint-checking entry, and ConstraintCheckingJson serializes it.
 */
package algorithm.impl.eventheap.result.impl;

import algorithm.Solution;
import algorithm.impl.eventheap.result.EventType;
import algorithm.impl.eventheap.result.Result;

import instance.Vehicle;

import json.solution.ConstraintCheckingJson;
import json.solution.ResultJson;

public class ConstraintChecking extends Result {

    public ConstraintChecking(EventType eventType, double startTime)
    {
        // Only the event type and start time are passed, so the timeNeeded that toString prints is
        // the value the two-argument base constructor leaves.
        super(eventType, startTime);
        this.includeInSolution();
        this.setName("ConstraintChecking");
    }

    @Override
    public double getObjective()
    {
        return 0.0;
    }

    @Override
    public void executeRoute(Vehicle vehicle)
    {
        // do nothing
    }

    @Override
    public void addSelfToSolution(Solution solution)
    {
        solution.addConstraintCheckingEntry(this);
    }

    @Override
    public ResultJson getResultJson() {
        return new ConstraintCheckingJson(this);
    }

    @Override
    public String toString() {
        return "ConstraintChecking{" +
                "eventType=" + eventType +
                ", startTime=" + startTime +
                ", timeNeeded=" + timeNeeded +
                '}';
    }
}
