package algorithm.impl.eventheap.result.impl;

import algorithm.Solution;
import algorithm.impl.eventheap.result.EventType;
import algorithm.impl.eventheap.result.Result;

import instance.Vehicle;

import json.solution.ResultJson;

/**
 * Result for a job that cannot be scheduled. It is neither flagged for the solution nor named, and
 * it has no JSON.
 */
public class NotSchedulable extends Result {

    public NotSchedulable(EventType eventType, double startTime)
    {
        super(eventType, startTime);
    }

    @Override
    public double getObjective()
    {
        return 0.0;
    }

    @Override
    public void executeRoute(Vehicle vehicle) {
        // do nothing
    }

    @Override
    public void addSelfToSolution(Solution solution)
    {
        // this job won't be scheduled, so nothing gets added to solution
    }

    /**
     * Callers must handle the null return.
     */
    @Override
    public ResultJson getResultJson()
    {
        // this job won't be scheduled, so no json
        return null;
    }
}
