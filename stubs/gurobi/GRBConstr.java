// Stand-in for the Gurobi Java API (package gurobi), backed by OR-Tools' MPSolver; see README.
package gurobi;

/**
 * A recorded constraint: expr sense 0, with every variable term on the left.
 */
public class GRBConstr {
    final GRBModel model;
    final int index;
    final GRBLinExpr expr;
    final char sense;

    GRBConstr(GRBModel model, int index, GRBLinExpr expr, char sense) {
        this.model = model;
        this.index = index;
        this.expr = expr;
        this.sense = sense;
    }

    /**
     * The dual value Pi of this constraint in the last solution of an LP.
     */
    public double get(GRB.DoubleAttr attr) throws GRBException {
        return model.dualOf(this);
    }
}
