/*
 * Carries the outcome of the combined iteration to Save and Assignment: whether the last master
 * was feasible, its LP objective and the columns with their coefficients. Main saves it only when
 * feasible, and the tests expect an infeasible result when the master cannot be solved.
 */
package algorithm.impl.columngeneration;

import algorithm.impl.columngeneration.combined.CombinedCoeffColumn;

import java.util.ArrayList;

/**
 * Result of the combined column generation: the last master's state and the columns it used.
 */
public class ColumnSolution {
    private boolean feasible;
    private double objectiveValue;
    private ArrayList<CombinedCoeffColumn> columns;

    public ColumnSolution(boolean feasible, double objectiveValue, ArrayList<CombinedCoeffColumn> columns) {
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

    public ArrayList<CombinedCoeffColumn> getColumns() {
        return columns;
    }
}
