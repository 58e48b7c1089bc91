// Stand-in for the Gurobi Java API (package gurobi), backed by OR-Tools' MPSolver; see README.
package gurobi;

/**
 * Called by GRBModel.optimize with where = MIPSOL on each solution found; cuts added with addLazy
 * make the model solve again.
 */
public abstract class GRBCallback {
    protected int where;
    private GRBModel model;

    protected abstract void callback();

    /**
     * Runs the callback on the model's current solution and tells whether it added a cut.
     */
    boolean addsLazyCuts(GRBModel model) {
        this.model = model;
        this.where = GRB.Callback.MIPSOL;
        int constraintCount = model.constraintCount();
        callback();
        return model.constraintCount() > constraintCount;
    }

    protected double[][] getSolution(GRBVar[][] vars) throws GRBException {
        return model.get(GRB.DoubleAttr.X, vars);
    }

    protected void addLazy(GRBLinExpr expr, char sense, double rhs) throws GRBException {
        model.addConstr(expr, sense, rhs, "lazy");
    }
}
