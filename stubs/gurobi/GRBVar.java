// Stand-in for the Gurobi Java API (package gurobi), backed by OR-Tools' MPSolver; see README.
package gurobi;

public class GRBVar {
    final GRBModel model;
    final int index;
    final double lb;
    final double ub;
    final char type;

    GRBVar(GRBModel model, int index, double lb, double ub, char type) {
        this.model = model;
        this.index = index;
        this.lb = lb;
        this.ub = ub;
        this.type = type;
    }

    /**
     * The value X of this variable in the last solution.
     */
    public double get(GRB.DoubleAttr attr) throws GRBException {
        // Ignores attr and always returns the solution value, unlike Gurobi, which returns
        // whichever attribute is requested.
        return model.valueOf(this);
    }
}
