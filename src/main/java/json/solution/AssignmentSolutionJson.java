/*
 * Bundles an assignment-based solution as a feasibility flag, an objective value and an array of
 * ResultColumn entries. Each value is set through its own setter, and nothing in the class reads
 * them back.
 */
package json.solution;

import algorithm.impl.columngeneration.assignment.ResultColumn;

public class AssignmentSolutionJson {

    private boolean feasible;
    private double objectiveValue;
    private ResultColumn[] solutionList;

    public void setFeasible(boolean feasible) {
        this.feasible = feasible;
    }

    public void setObjectiveValue(double objectiveValue) {
        this.objectiveValue = objectiveValue;
    }

    public void setSolutionList(ResultColumn[] solutionList) {
        this.solutionList = solutionList;
    }
}
