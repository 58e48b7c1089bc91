package algorithm.impl.eventheap.solver.tsp;

import gurobi.GRB;
import gurobi.GRBCallback;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBVar;

/**
 * Lazy-constraint callback that cuts off solutions made of several disjoint cycles instead of one
 * tour over all vertices.
 */
public class TspCallback extends GRBCallback {
    GRBVar[][] variables;

    // Create a new lazy constraint callback object
    public TspCallback(GRBVar[][] variables) {
        this.variables = variables;
    }

    // Whenever a solution is found, we add lazy constraints to eliminate all subtours (if any).
    protected void callback() {
        try {
            if (where == GRB.Callback.MIPSOL) {
                int dim = variables.length;
                // Only the shortest cycle in the incumbent is cut, so one constraint is added per
                // solution found.
                int[] tour = TspSolver.getSubtour(getSolution(variables));
                if (tour.length < dim) {
                    // add subtour elimination constraint
                    GRBLinExpr tourSum = new GRBLinExpr();
                    for (int i = 0; i < tour.length; i++) {
                        for (int j = i + 1; j < tour.length; j++) {
                            // [i][j] and [j][i] are the same variable, so each edge inside the
                            // cycle is counted once.
                            tourSum.addTerm(1.0, variables[tour[i]][tour[j]]);
                        }
                    }
                    // A cycle on k vertices uses k edges, so allowing at most k-1 forbids it; for
                    // {2,5,7} the three edges must sum to at most 2.
                    addLazy(tourSum, GRB.LESS_EQUAL, tour.length - 1);
                }
            }
        } catch (GRBException e) {
            // The error is printed and not rethrown, so the solver goes on without this cut.
            System.out.println(e.getMessage());
        }
    }
}
