/*
 * Holds the outcome of one assignment run: the optimal-status flag, the objective value and the
 * chosen result columns, all set in the constructor and only read afterwards.
 */
package algorithm.impl.columngeneration.assignment;

import java.util.ArrayList;

public class AssignmentSolution {
    /**
     * The constructor always overwrites this initializer.
     */
    private boolean feasible = true;
    private double objectiveValue;
    private ArrayList<ResultColumn> columns;

    public AssignmentSolution(boolean feasible, double objectiveValue, ArrayList<ResultColumn> columns) {
        this.feasible = feasible;
        this.objectiveValue = objectiveValue;
        this.columns = columns;
    }

    public boolean isFeasible() {
        return feasible;
    }

    public double getObjectiveValue() {
        return objectiveValue;
    }

    public ArrayList<ResultColumn> getColumns() {
        return columns;
    }
}
