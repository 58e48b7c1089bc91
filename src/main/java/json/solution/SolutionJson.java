package json.solution;

/**
 * Holds a feasibility flag, an objective value and an array of ResultJson records, which can mix
 * riding, charging and constraint-check entries, each set through its own setter.
 */
public class SolutionJson {

    private boolean feasible;
    private double objectiveValue;
    private ResultJson[] solutionList;

    public void setFeasible(boolean feasible) {
        this.feasible = feasible;
    }

    public void setObjectiveValue(double objectiveValue) {
        this.objectiveValue = objectiveValue;
    }

    public void setSolutionList(ResultJson[] solutionList) {
        this.solutionList = solutionList;
    }
}
