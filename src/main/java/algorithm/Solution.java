/*
 * Collects the outcome of one run: a feasibility flag, an objective total built up by repeated
 * additions, and four append-only lists of results. One list takes any Result and the others are
 * typed as Charging, ConstraintChecking and Riding.
 */
package algorithm;

import algorithm.impl.eventheap.result.Result;
import algorithm.impl.eventheap.result.impl.Charging;
import algorithm.impl.eventheap.result.impl.ConstraintChecking;
import algorithm.impl.eventheap.result.impl.Riding;

import java.util.ArrayList;
import java.util.List;

public class Solution {
    /**
     * Starts true, and only setFeasible changes it; nothing in this class derives it from the
     * entries.
     */
    private boolean feasible = true;
    /**
     * Starts at 0.0 and changes only through addObjective, which adds to it, so two calls with 3.5
     * and 1.5 give 5.0.
     */
    private double objectiveValue;
    private final List<Charging> chargingList;
    private final List<ConstraintChecking> constraintCheckingList;
    private final List<Riding> ridingList;
    private final List<Result> solutionList;

    public Solution() {
        chargingList = new ArrayList<>();
        constraintCheckingList = new ArrayList<>();
        ridingList = new ArrayList<>();
        solutionList = new ArrayList<>();
    }

    /**
     * Each add method appends only to its own list, so a Charging passed here does not appear in
     * getChargingList.
     */
    public void addEntry(Result result) {
        solutionList.add(result);
    }

    public void addChargingEntry(Charging charging) { chargingList.add(charging); }

    public void addConstraintCheckingEntry(ConstraintChecking constraintChecking) { constraintCheckingList.add(constraintChecking); }

    public void addRidingEntry(Riding riding){ ridingList.add(riding); }

    public void addObjective(double objective) {
        objectiveValue += objective;
    }

    public double getObjectiveValue() { return objectiveValue; }

    public boolean isFeasible() { return feasible; }

    /**
     * Every getter returns the internal list itself, not a copy, so a caller's changes to it show
     * up in this Solution.
     */
    public List<Result> getSolutionList() {
        return solutionList;
    }

    public void setFeasible(boolean feasible) { this.feasible = feasible; }

    public List<Charging> getChargingList() { return chargingList;}

    public List<ConstraintChecking> getConstraintCheckingList() { return constraintCheckingList;}

    public List<Riding> getRidingList(){ return ridingList; }
}
