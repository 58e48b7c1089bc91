/*
 * Picks which machines to refill in one hour by solving a small mixed-integer model with Gurobi.
 * Per machine, solve() makes a binary x (chosen), an integer z (units delivered) and a binary y
 * (stock above the hour's demand), maximizes chosen minus overfilled machines, and writes each
 * chosen amount into the caller's map. The last successful x values are kept, and
 * receiveFeedback() turns them into a cut for all later solves on this instance.
 */
package algorithm.impl.eventheap.solver.ilp;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import instance.Machine;
import instance.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @brief Solver for small integer programs
 */
public class IlpSolver {

    private List<Machine> machinePool = null;
    private int hourIndex;
    /**
     * Each entry is the x vector of an earlier solve, indexed like machinePool, so the pool's
     * order must stay the same between solves.
     */
    private List<List<Double>> feedbackConstrs = new ArrayList<>();
    private List<Double> last_x_vars = null;

    public IlpSolver(List<Machine> machinePool, int hourIndex){
        this.machinePool = machinePool;
        this.hourIndex = hourIndex;
    }

    // generic model for a single hour to solve
    public List<Machine> solve(Map<Machine, Integer> solved, char firstConstr){
        int dim = machinePool.size();
        List<Machine> result = new ArrayList<Machine>();
        // Big-M value; it must exceed any fill amount and any demand, or the constraints it
        // switches off would also cut off real fills.
        double M = 1e6;

        // When the last machine in the pool needs more than a vehicle carries, no model is built:
        // the first machine is returned with a full vehicle load recorded in solved.
        if(machinePool.get(machinePool.size() - 1).getMaterialNeeded(hourIndex) > Vehicle.materialCapacityGlobal){
            result.add(machinePool.get(0));
            solved.put(machinePool.get(0), Vehicle.materialCapacityGlobal);
            return(result);
        }

        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);

            model.getEnv().set(GRB.IntParam.OutputFlag, 0);

            GRBVar[] x_var = new GRBVar[dim];
            GRBVar[] z_var = new GRBVar[dim];
            GRBVar[] y_var = new GRBVar[dim];
            for (int i = 0; i < dim; i++) {
                x_var[i] = model.addVar(0, 1, 0, GRB.BINARY, String.format("x_%d", i));
                // The 1e100 bound leaves z practically unbounded; the capacity constraints below
                // bound it.
                z_var[i] = model.addVar(0, 1e100, 0, GRB.INTEGER, String.format("z_%d", i));
                y_var[i] = model.addVar(0, 1, 0, GRB.BINARY, String.format("y_%d", i));
            }

            GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < dim; i++) {
                objective.addTerm(1, x_var[i]);
                objective.addTerm(-1, y_var[i]);
            }
            // Example: three machines chosen, one of them overfilled, scores 3 - 1 = 2.
            model.setObjective(objective, GRB.MAXIMIZE);

            /* First constraint */
            GRBLinExpr first = new GRBLinExpr();
            for (int i = 0; i < dim; i++) {
                first.addTerm(1, z_var[i]);
            }
            // The total fill is compared using the caller's sense character; e.g. vehicle capacity
            // 10 and machine maxima 4 and 3 give a limit of min(10, 7) = 7.
            int limit = Math.min(Vehicle.materialCapacityGlobal, getMaxLimit());
            model.addConstr(first, firstConstr, limit,"first constr");

            /* Second constraint */
            for (int i = 0; i < dim; i++) {
                model.addConstr(x_var[i], GRB.LESS_EQUAL, z_var[i], String.format("second constr %d", i));

                GRBLinExpr expr = new GRBLinExpr();
                expr.addTerm(M, x_var[i]);
                // Together with x <= z above, this makes x = 1 exactly when z >= 1, since z is an
                // integer.
                model.addConstr(expr, GRB.GREATER_EQUAL, z_var[i], String.format("second constr with M %d", i));
            }

            /* Third constraint */
            for(int i = 0; i < dim; i++){
                GRBLinExpr expr = new GRBLinExpr();

                expr.addTerm(1, z_var[i]);
                expr.addConstant(M);
                expr.addTerm(-M, x_var[i]);
                // With x = 1 this demands z >= the hour's need; with x = 0 the right side is z +
                // 1e6 and always holds.
                model.addConstr(machinePool.get(i).getMaterialNeeded(hourIndex), GRB.LESS_EQUAL, expr, String.format("third constr %d", i));
            }

            /* Machine capacity constraint */
            for(int i = 0; i < dim; i++){
                GRBLinExpr expr = new GRBLinExpr();
                expr.addConstant(machinePool.get(i).getCurrentState());
                expr.addTerm(1, z_var[i]);
                // Holds for unchosen machines too, where z = 0, so the current state alone must
                // fit the capacity.
                model.addConstr(expr, GRB.LESS_EQUAL, machinePool.get(i).getCapacity(), String.format("fourth constr %d", i));
            }


            /* y is forced to 1 when the filled state exceeds the hour's demand */
            for(int i = 0; i < dim; i++){
                GRBLinExpr lhs_expr = new GRBLinExpr();
                lhs_expr.addConstant(machinePool.get(i).getCurrentState());
                lhs_expr.addTerm(1, z_var[i]);
                lhs_expr.addConstant(-machinePool.get(i).getDemandAtHour(hourIndex));

                GRBLinExpr rhs_expr = new GRBLinExpr();
                rhs_expr.addTerm(M, y_var[i]);

                // Example: state 5, fill 3, demand 6 gives 2 <= M*y, forcing y = 1 and costing one
                // objective point.
                model.addConstr(lhs_expr, GRB.LESS_EQUAL, rhs_expr, String.format("fifth constr %d", i));
            }

            /* Feedback */
            for(int i = 0; i < feedbackConstrs.size(); i++){
                GRBLinExpr expr = new GRBLinExpr();
                int varCount = 0;
                for(int j = 0; j < feedbackConstrs.get(i).size(); j ++){
                    if(feedbackConstrs.get(i).get(j) > 0.5){
                        expr.addTerm(1, x_var[j]);
                        varCount++;
                    }
                }

                // Example: a stored vector 1, 0, 1 gives x0 + x2 <= 1, so machines 0 and 2 cannot
                // both be chosen again, which also rules out every superset of that selection.
                model.addConstr(expr, GRB.LESS_EQUAL, varCount - 1, String.format("feedback constr %d", i));
            }

            /* Optimize */
            model.optimize();

            // With no solution found, e.g. when infeasible, result stays empty, solved is
            // untouched and last_x_vars keeps the earlier selection.
            if(model.get(GRB.IntAttr.SolCount) > 0) {
                last_x_vars = new ArrayList<>();
                double[] x = model.get(GRB.DoubleAttr.X, x_var);
                for (int i = 0; i < x.length; i++) {
                    last_x_vars.add(x[i]);
                }

                result = machinesSelected(model.get(GRB.DoubleAttr.X, x_var));

                fillingHint(solved, model.get(GRB.DoubleAttr.X, x_var), model.get(GRB.DoubleAttr.X, z_var));
            }

            model.dispose();
            environment.dispose();

        } catch (GRBException e) {
            // A solver error is no empty selection, so it ends the run.
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
            throw new IllegalStateException(e.getMessage(), e);
        }

        return(result);
    }

    private int getMaxLimit(){
        int sum = 0;
        for(Machine machine : machinePool){
            sum+=machine.getMaxMaterialNeeded();
        }
        return(sum);
    }

    // get selected machines (solution)
    private List<Machine> machinesSelected(double[] x){
        List<Machine> machines = new ArrayList<Machine>();
        for(int i = 0; i < x.length; i++){
            // Compared with 0.5 because the solver may report a binary as a value such as
            // 0.9999999.
            if(x[i] > 0.5){
                machines.add(machinePool.get(i));
            }
        }
        return(machines);
    }

    /* This method updates 'solved' and returns it */
    private Map<Machine, Integer> fillingHint(Map<Machine, Integer> solved, double[] x, double[] z){
        for(int i = 0; i < x.length; i++){
            if(x[i] > 0.5){
                // Rounded, so a fill reported just below a whole number keeps its value.
                solved.put(machinePool.get(i), (int)Math.round(z[i]));
            }
        }
        // Returns the same map it was given; solve ignores the return value.
        return(solved);
    }

    /* This method injects feedback constraints */
    // the same set of machines may not be selected again
    public void receiveFeedback(){
        // Applies to every later solve on this instance. Cuts accumulate and are never cleared.
        // Before any solve has found a selection there is nothing to rule out.
        if (last_x_vars != null) {
            // solve assigns a new list on each success, so a stored cut is not altered later;
            // calling this twice without a new solve adds the same cut twice.
            feedbackConstrs.add(last_x_vars);
        }
    }

}
