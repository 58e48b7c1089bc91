/*
 * Uses the same three setter-filled fields as the other solution holders. Here the solution list
 * holds CombinedColumnJson entries rather than events or assignment columns.
 */
package json.solution;

public class ColumnSolutionJson {

    private boolean feasible;
    private double objectiveValue;
    private CombinedColumnJson[] solutionList;

    public void setFeasible(boolean feasible) {
        this.feasible = feasible;
    }

    public void setObjectiveValue(double objectiveValue) {
        this.objectiveValue = objectiveValue;
    }

    public void setSolutionList(CombinedColumnJson[] solutionList) {
        this.solutionList = solutionList;
    }
}
