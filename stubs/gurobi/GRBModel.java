// Stand-in for the Gurobi Java API (package gurobi), backed by OR-Tools' MPSolver; see README.
package gurobi;

import com.google.ortools.Loader;
import com.google.ortools.linearsolver.MPConstraint;
import com.google.ortools.linearsolver.MPObjective;
import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records variables, constraints and the objective, and on optimize hands them to OR-Tools: SCIP
 * when any variable is integer or binary, else GLOP, so that an LP has duals.
 */
public class GRBModel {
    static {
        Loader.loadNativeLibraries();
    }

    private final GRBEnv env;
    private final List<GRBVar> vars = new ArrayList<>();
    private final List<GRBConstr> constrs = new ArrayList<>();
    /**
     * Starts as the sum of the objective coefficients given to addVar; setObjective replaces it.
     */
    private GRBLinExpr objective = new GRBLinExpr();
    private int objectiveSense = GRB.MINIMIZE;
    private GRBCallback callback;

    private int status;
    private double[] x;
    private double[] pi;

    public GRBModel(GRBEnv env) {
        this.env = env;
    }

    public GRBEnv getEnv() {
        return env;
    }

    public void set(GRB.IntParam param, int value) {
        env.set(param, value);
    }

    public GRBVar addVar(double lb, double ub, double obj, char type, String name) {
        GRBVar var = new GRBVar(this, vars.size(), lb, ub, type);
        vars.add(var);
        objective.addTerm(obj, var);
        return var;
    }

    public GRBConstr addConstr(GRBLinExpr lhs, char sense, GRBLinExpr rhs, String name) {
        GRBLinExpr expr = new GRBLinExpr();
        expr.multAdd(1, lhs);
        expr.multAdd(-1, rhs);
        GRBConstr constr = new GRBConstr(this, constrs.size(), expr, sense);
        constrs.add(constr);
        return constr;
    }

    public GRBConstr addConstr(GRBLinExpr lhs, char sense, double rhs, String name) {
        return addConstr(lhs, sense, constant(rhs), name);
    }

    public GRBConstr addConstr(GRBLinExpr lhs, char sense, GRBVar rhs, String name) {
        return addConstr(lhs, sense, term(rhs), name);
    }

    public GRBConstr addConstr(GRBVar lhs, char sense, GRBLinExpr rhs, String name) {
        return addConstr(term(lhs), sense, rhs, name);
    }

    public GRBConstr addConstr(GRBVar lhs, char sense, double rhs, String name) {
        return addConstr(term(lhs), sense, constant(rhs), name);
    }

    public GRBConstr addConstr(GRBVar lhs, char sense, GRBVar rhs, String name) {
        return addConstr(term(lhs), sense, term(rhs), name);
    }

    public GRBConstr addConstr(double lhs, char sense, GRBLinExpr rhs, String name) {
        return addConstr(constant(lhs), sense, rhs, name);
    }

    private static GRBLinExpr term(GRBVar var) {
        GRBLinExpr expr = new GRBLinExpr();
        expr.addTerm(1, var);
        return expr;
    }

    private static GRBLinExpr constant(double value) {
        GRBLinExpr expr = new GRBLinExpr();
        expr.addConstant(value);
        return expr;
    }

    public void setObjective(GRBLinExpr expr, int sense) {
        objective = expr;
        objectiveSense = sense;
    }

    public void setCallback(GRBCallback callback) {
        this.callback = callback;
    }

    public void update() {
    }

    public void dispose() {
    }

    int constraintCount() {
        return constrs.size();
    }

    /**
     * Solves the model; with a callback it solves again as long as the callback adds lazy cuts.
     * Finding no solution is not an error here: it shows in Status and SolCount.
     */
    public void optimize() throws GRBException {
        solve();
        while (callback != null && x != null && callback.addsLazyCuts(this)) {
            solve();
        }
    }

    private void solve() {
        boolean mip = vars.stream().anyMatch(var -> var.type != GRB.CONTINUOUS);
        MPSolver solver = MPSolver.createSolver(mip ? "SCIP" : "GLOP");
        if (env.isOutputOn()) {
            solver.enableOutput();
        }

        MPVariable[] mpVars = new MPVariable[vars.size()];
        for (GRBVar var : vars) {
            mpVars[var.index] = solver.makeVar(bound(var.lb), bound(var.ub), var.type != GRB.CONTINUOUS, "");
        }

        MPConstraint[] mpConstrs = new MPConstraint[constrs.size()];
        for (GRBConstr constr : constrs) {
            double rhs = -constr.expr.constant;
            double lb = constr.sense == GRB.LESS_EQUAL ? -MPSolver.infinity() : rhs;
            double ub = constr.sense == GRB.GREATER_EQUAL ? MPSolver.infinity() : rhs;
            mpConstrs[constr.index] = solver.makeConstraint(lb, ub);
            for (Map.Entry<GRBVar, Double> term : constr.expr.terms.entrySet()) {
                mpConstrs[constr.index].setCoefficient(mpVars[term.getKey().index], term.getValue());
            }
        }

        MPObjective mpObjective = solver.objective();
        for (Map.Entry<GRBVar, Double> term : objective.terms.entrySet()) {
            mpObjective.setCoefficient(mpVars[term.getKey().index], term.getValue());
        }
        mpObjective.setOffset(objective.constant);
        if (objectiveSense == GRB.MAXIMIZE) {
            mpObjective.setMaximization();
        } else {
            mpObjective.setMinimization();
        }

        MPSolver.ResultStatus result = solver.solve();
        status = switch (result) {
            case OPTIMAL -> GRB.OPTIMAL;
            case INFEASIBLE -> GRB.INFEASIBLE;
            case UNBOUNDED -> GRB.UNBOUNDED;
            default -> GRB.NUMERIC;
        };
        x = null;
        pi = null;
        if (status == GRB.OPTIMAL) {
            x = new double[vars.size()];
            for (GRBVar var : vars) {
                double value = mpVars[var.index].solutionValue();
                x[var.index] = var.type == GRB.CONTINUOUS ? value : Math.round(value);
            }
            if (!mip) {
                pi = new double[constrs.size()];
                for (GRBConstr constr : constrs) {
                    pi[constr.index] = mpConstrs[constr.index].dualValue();
                }
            }
        }
        solver.delete();
    }

    private static double bound(double value) {
        if (value >= 1e30) {
            return MPSolver.infinity();
        }
        return value <= -1e30 ? -MPSolver.infinity() : value;
    }

    public int get(GRB.IntAttr attr) {
        if (attr == GRB.IntAttr.SolCount) {
            return x == null ? 0 : 1;
        }
        return status;
    }

    /**
     * The objective value ObjVal of the last solution, taken from the values that X reads.
     */
    public double get(GRB.DoubleAttr attr) throws GRBException {
        requireSolution();
        return objective.getValue();
    }

    public double[] get(GRB.DoubleAttr attr, GRBVar[] vars) throws GRBException {
        double[] values = new double[vars.length];
        for (int i = 0; i < vars.length; i++) {
            values[i] = valueOf(vars[i]);
        }
        return values;
    }

    public double[][] get(GRB.DoubleAttr attr, GRBVar[][] vars) throws GRBException {
        double[][] values = new double[vars.length][];
        for (int i = 0; i < vars.length; i++) {
            values[i] = get(attr, vars[i]);
        }
        return values;
    }

    double valueOf(GRBVar var) throws GRBException {
        requireSolution();
        return x[var.index];
    }

    double dualOf(GRBConstr constr) throws GRBException {
        requireSolution();
        if (pi == null) {
            throw new GRBException("Unable to retrieve attribute 'Pi': not an LP");
        }
        return pi[constr.index];
    }

    private void requireSolution() throws GRBException {
        if (x == null) {
            throw new GRBException("Unable to retrieve attribute: no solution, status " + status);
        }
    }
}
