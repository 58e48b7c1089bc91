// Stand-in for the Gurobi Java API (package gurobi), backed by OR-Tools' MPSolver; see README.
package gurobi;

public class GRBException extends Exception {
    public GRBException(String message) {
        super(message);
    }
}
