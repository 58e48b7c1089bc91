/*
 * Builds and solves one tour-pricing MIP per call. Given master duals and a start hour, it picks a
 * closed tour from the station (vertex 0) through machines, the material each visited machine
 * receives and the battery use that follows. It maximizes the dual value gained minus the time
 * cost. The constructor measures the distance matrix once. Each solve creates and disposes its own
 * Gurobi environment, returns the tour as a CombinedColumn and leaves the optimal value in a field
 * that getObjective reads, so the caller should read it only after a non-null solve.
 */
package algorithm.impl.columngeneration.combined;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import instance.Instance;
import instance.Vehicle;
import instance.Vertex;

public class CombinedPricingProblem {

    /**
     * Counts the station as well, so index 0 is the station and index i+1 is machine i throughout.
     */
    private final int numberOfMachines;
    private final int numberOfHours;

    private final Instance instance;

    private final double[][] distanceMatrix;

    /**
     * Value of the latest successful solve; a failed solve leaves the earlier value in place.
     */
    private double objective;

    public CombinedPricingProblem(Instance instance) {

        this.instance = instance;

        numberOfMachines = instance.getMachines().length + 1;
        numberOfHours = instance.getHourCount();

        Vertex[] vertices = new Vertex[instance.getMachines().length + 1];
        vertices[0] = instance.getStation();
        System.arraycopy(instance.getMachines(), 0, vertices, 1, instance.getMachines().length);

        this.distanceMatrix = new double[instance.getMachines().length + 1][instance.getMachines().length + 1];
        // Only the upper triangle is measured and then mirrored, so the matrix is symmetric.
        for (int i = 0; i < distanceMatrix.length; i++) {
            for (int j = i; j < distanceMatrix.length; j++) {
                distanceMatrix[i][j] = vertices[i].getDistanceTo(vertices[j]);
                distanceMatrix[j][i] = distanceMatrix[i][j];
            }
        }
    }

    // Returns a new CombinedColumn derived from the input shadow prices.
    public CombinedColumn solve(CombinedShadowPrices shadowPrices, int hour) {

        // A unit delivered by a column placed at this hour counts in every cumulative master row
        // from this hour to the last, so its duals are summed over those hours; e.g. with hour 2
        // of 4, psi 5 and 3 and pi 1 and 0 for hours 2 and 3, the score is 5-1+3-0 = 7. Entry 0
        // prices battery use.
        double[] score = new double[numberOfMachines];
        for (int i = 0; i < numberOfMachines; i++) {
            double sum = 0;
            for (int j = hour; j < numberOfHours; j++) {
                sum += shadowPrices.getPsi()[i][j] - shadowPrices.getPi()[i][j];
            }
            score[i] = sum;
        }

        // Indicator duals exist only for machines, so this array has no station entry; it is
        // summed over the same hours as the score.
        double[] omegaSum = new double[numberOfMachines - 1];
        for (int i = 0; i < numberOfMachines - 1; i++) {
            double sum = 0;
            for (int j = hour; j < numberOfHours; j++) {
                sum += shadowPrices.getOmega()[i][j];
            }
            omegaSum[i] = sum;
        }

        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);

            model.getEnv().set(GRB.IntParam.OutputFlag, 0);

            // Big-M for the tour and supply links; it must exceed any time gap between tour
            // positions and any single delivery, or valid tours and deliveries are cut off.
            final double M = 100000;

            // x_ij encodes if the route from i to j is used.
            GRBVar[][] x = new GRBVar[numberOfMachines][numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfMachines; j++) {
                    // Self-loops x[i][i] are created too; the flow sums leave them out, but the
                    // travel time t includes them.
                    x[i][j] = model.addVar(0.0, 1.0, 0, GRB.BINARY, String.format("x[%d][%d]", i, j));
                }
            }

            // s_i encodes the position in a tour.
            GRBVar[] s = new GRBVar[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                s[i] = model.addVar(0.0, 1e100, 0, GRB.CONTINUOUS, String.format("s[%d]", i));
            }

            // u_i encodes the supplied material.
            GRBVar[] u = new GRBVar[numberOfMachines - 1];
            for (int i = 0; i < numberOfMachines - 1; i++) {
                // Integer, so the material entries of a returned column are whole numbers.
                u[i] = model.addVar(0.0, 1e100, 0, GRB.INTEGER, String.format("u[%d]", i));
            }

            // v_i encodes if a machine i was supplied, with v_i <= M * u_i and M * v_i >= u_i.
            GRBVar[] v = new GRBVar[numberOfMachines - 1];
            for (int i = 0; i < numberOfMachines - 1; i++) {
                v[i] = model.addVar(0.0, 1.0, 0, GRB.BINARY, String.format("v[%d]", i));
            }

            // u_bat is a substitute for the battery charge used by the tour.
            GRBVar u_bat = model.addVar(0.0, 1e100, 0, GRB.CONTINUOUS, String.format("u_bat"));

            // y_in[i] and y_out[i] count the arcs entering and leaving vertex i, self-loops
            // excluded.
            GRBLinExpr[] y_in = new GRBLinExpr[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                y_in[i] = new GRBLinExpr();
                for (int j = 0; j < numberOfMachines; j++) {
                    if (i != j) {
                        y_in[i].addTerm(1.0, x[j][i]);
                    }
                }
            }

            GRBLinExpr[] y_out = new GRBLinExpr[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                y_out[i] = new GRBLinExpr();
                for (int j = 0; j < numberOfMachines; j++) {
                    if (i != j) {
                        y_out[i].addTerm(1.0, x[i][j]);
                    }
                }
            }

            // Travel time of the tour, distances divided by the vehicle speed.
            GRBLinExpr t = new GRBLinExpr();
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfMachines; j++) {
                    t.addTerm(distanceMatrix[i][j] / Vehicle.speed, x[i][j]);
                }
            }

            // Objective
            GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < numberOfMachines - 1; i++) {
                // Machine i's amount sits at vector index i+1, hence score[i+1].
                objective.addTerm(score[i + 1], u[i]);
                objective.addTerm(omegaSum[i], v[i]);
            }
            objective.addTerm(score[0], u_bat);
            // Machine supply, battery use and indicator terms minus the column's own time cost t
            // and minus gamma[hour] * t for the per-hour time limit. A positive value means the
            // column can lower the master objective.
            objective.multAdd(-1, t);
            objective.multAdd(-shadowPrices.getGamma()[hour], t);

            // Maximizing problem.
            model.setObjective(objective, GRB.MAXIMIZE);

            // Conservation of flow.
            model.addConstr(y_in[0], GRB.EQUAL, 1.0, String.format("y_in[%d] = 1", 0));
            model.addConstr(y_out[0], GRB.EQUAL, 1.0, String.format("y_out[%d] = 1", 0));
            // The station is left and entered exactly once, and every vertex has equal in- and
            // out-degree of at most one, so the used arcs form cycles; the tour rows below remove
            // any cycle that avoids the station.
            for (int i = 0; i < numberOfMachines; i++) {
                model.addConstr(y_in[i], GRB.EQUAL, y_out[i], String.format("y_in[%d] = y_out[%d]", i, i));

                model.addConstr(y_in[i], GRB.LESS_EQUAL, 1, String.format("y_in[%d] <= 1", i));
            }

            // Tour
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 1; j < numberOfMachines; j++) { // ignore [i][0]
                    if (i != j) {
                        // With x[i][j] = 1 this forces s[j] >= s[i] + travel time, so positions
                        // rise along the tour and a cycle that avoids the station cannot satisfy
                        // it; arcs into the station are skipped so the tour can close. With x at 0
                        // the right side is M and the row is slack.
                        GRBLinExpr lhs = new GRBLinExpr();
                        lhs.addTerm(1.0, s[i]);
                        lhs.addTerm(-1.0, s[j]);
                        lhs.addConstant(distanceMatrix[i][j] / Vehicle.speed);

                        GRBLinExpr rhs = new GRBLinExpr();
                        rhs.addConstant(M);
                        rhs.addTerm(-M, x[i][j]);

                        model.addConstr(lhs, GRB.LESS_EQUAL, rhs, String.format("tour [%d][%d]", i, j));
                    }
                }
            }

            // Anchors the tour positions at the station.
            model.addConstr(s[0], GRB.EQUAL, 0.0, "s[0] = 0");

            // Supply constraints.
            for (int i = 0; i < numberOfMachines - 1; i++) {
                GRBLinExpr rhs = new GRBLinExpr();
                // A machine may receive material only if the tour leaves it (y_out 1), and a
                // visited machine must receive at least one unit.
                rhs.multAdd(M, y_out[i + 1]);
                model.addConstr(u[i], GRB.LESS_EQUAL, rhs, String.format("u[%d] <= M * y_out[%d + 1]", i, i));
                model.addConstr(u[i], GRB.GREATER_EQUAL, y_out[i + 1], String.format("u[%d] >= y_out[%d + 1]", i, i));
            }

            GRBLinExpr rhs = new GRBLinExpr();
            // Battery use is tied to travel time, so a longer tour costs battery, valued by
            // score[0], as well as time.
            rhs.multAdd(Vehicle.dischargeRateFactor, t);
            model.addConstr(u_bat, GRB.EQUAL, rhs, String.format("u_bat = bat_discharge * t"));

            model.addConstr(u_bat, GRB.LESS_EQUAL, Vehicle.batteryCapacity, String.format("u_bat <= battery_capacity"));

            GRBLinExpr lhs = new GRBLinExpr();
            for (int i = 0; i < numberOfMachines - 1; i++) {
                lhs.addTerm(1.0, u[i]);
            }
            model.addConstr(lhs, GRB.LESS_EQUAL, Vehicle.materialCapacityGlobal, "sum(u) <= C");

            for (int i = 0; i < numberOfMachines - 1; i++) {
                model.addConstr(u[i], GRB.LESS_EQUAL, instance.getMachines()[i].getCapacity(),
                        String.format("u[%d] <= W_mv", i));
            }

            // V encode an indicator vector of all machines
            for (int i = 0; i < numberOfMachines - 1; i++) {

                GRBLinExpr rhsOne = new GRBLinExpr();
                rhsOne.addTerm(M, u[i]);
                // Together these rows make v[i] 1 exactly when u[i] is positive: u = 0 forces v =
                // 0, and since u is an integer, u >= 1 forces M * v >= 1, so the binary v is 1.
                model.addConstr(v[i], GRB.LESS_EQUAL, rhsOne, String.format("v[%d] <= M * u[%d]", i, i));

                GRBLinExpr lhsOne = new GRBLinExpr();
                lhsOne.addTerm(M, v[i]);
                model.addConstr(lhsOne, GRB.GREATER_EQUAL, u[i], String.format("M * v[%d] >= u[%d]", i, i));
            }

            // If no feasible tour exists, reading X below throws GRBException and solve returns
            // null.
            model.optimize();

            double[] resultColumnVector = new double[numberOfMachines];
            int[] resultColumnVectorIndicator = new int[numberOfMachines - 1];

            // fill result column vector.
            resultColumnVector[0] = u_bat.get(GRB.DoubleAttr.X);

            this.objective = model.get(GRB.DoubleAttr.ObjVal);

            for (int i = 0; i < numberOfMachines - 1; i++) {
                double supplied = u[i].get(GRB.DoubleAttr.X);
                // Binary values may come back slightly off 0 or 1, so the indicator is rounded at
                // 0.5.
                int suppliedIndicator = v[i].get(GRB.DoubleAttr.X) > 0.5 ? 1 : 0;
                resultColumnVector[i + 1] = supplied;
                resultColumnVectorIndicator[i] = suppliedIndicator;
            }

            // t.getValue() evaluates the travel-time expression at the solution just found and
            // becomes the column's time.
            CombinedColumn column = new CombinedColumn(t.getValue(), resultColumnVector, resultColumnVectorIndicator);

            // Cleanup gurobi.
            model.dispose();
            environment.dispose();

            return column;
        } catch (GRBException e) {
            // The error is only printed; the caller receives null, and objective keeps its earlier
            // value.
            System.out.println(e.getMessage());
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
        }

        return null;
    }

    public double getObjective() {
        return objective;
    }

}
