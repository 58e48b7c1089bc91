/*
 * Prices one new column for a given hour by solving a small mixed-integer program with Gurobi. The
 * constructor puts the station at index 0 and the machines at 1..n and caches their symmetric
 * distances. solve turns Primal's duals into per-index scores, picks a closed route from the
 * station with supply amounts for the machines it visits, and returns the route's travel time
 * together with battery use and supplies as a Column. The optimal objective of the last solve is
 * kept for getObjective, so it is meaningful only after solve.
 */
package algorithm.impl.columngeneration;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import instance.Instance;
import instance.Vehicle;
import instance.Vertex;

import java.util.Arrays;

public class PricingProblem {
    /**
     * Counts the station as well as the machines, so it is one more than the machine array length;
     * every array in solve uses index 0 for the station.
     */
    private final int numberOfMachines;
    private final int numberOfHours;
    private final Instance instance;
    private final double[][] distanceMatrix;
    private double objective;

    public PricingProblem(Instance instance) {
        this.instance = instance;
        this.numberOfMachines = instance.getMachines().length + 1;
        this.numberOfHours = instance.getHourCount();
        // Station first, then the machines in their instance order, so vertex k is machine k-1 for
        // k >= 1.
        Vertex[] vertices = new Vertex[instance.getMachines().length + 1];
        vertices[0] = instance.getStation();
        System.arraycopy(instance.getMachines(), 0, vertices, 1, instance.getMachines().length);
        distanceMatrix = new double[instance.getMachines().length + 1][instance.getMachines().length + 1];
        // Only the upper triangle, diagonal included, is computed and then mirrored; with 3
        // machines there are 4 vertices and 10 getDistanceTo calls instead of 16.
        for (int i = 0; i < distanceMatrix.length; i++) {
            for (int j = i; j < distanceMatrix.length; j++) {
                distanceMatrix[i][j] = vertices[i].getDistanceTo(vertices[j]);
                distanceMatrix[j][i] = distanceMatrix[i][j];
            }
        }
    }

    public Column solve(ShadowPrices shadowPrices, int hour) {
        // Sums psi minus pi from the given hour to the last one; e.g. with 3 hours and hour 1,
        // score[i] = (psi[i][1] - pi[i][1]) + (psi[i][2] - pi[i][2]), and hour 0 is ignored.
        double[] score = new double[numberOfMachines];
        for (int i = 0; i < numberOfMachines; i++) {
            double sum = 0;
            for (int j = hour; j < numberOfHours; j++) {
                sum += shadowPrices.getPsi()[i][j] - shadowPrices.getPi()[i][j];
            }
            score[i] = sum;
        }
        System.out.println("Score: " + Arrays.toString(score));
        System.out.println("Psi:");
        for (int i = 0; i < numberOfMachines; i++) {
            System.out.println(Arrays.toString(shadowPrices.getPsi()[i]));
        }
        System.out.println("Pi:");
        for (int i = 0; i < numberOfMachines; i++) {
            System.out.println(Arrays.toString(shadowPrices.getPi()[i]));
        }
        System.out.println("Gamma: " + Arrays.toString(shadowPrices.getGamma()));
        System.out.println("Omega: " + Arrays.toString(shadowPrices.getOmega()));

        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);

            // Silences the solver log only; the diagnostic printing in this method is separate and
            // still runs.
            model.getEnv().set(GRB.IntParam.OutputFlag, 0);

            // M constant
            double M = 1000000.0;

            // Decision Variables
            GRBVar[][] x = new GRBVar[numberOfMachines][numberOfMachines];
            // x[i][j] = 1 means the route drives from i to j; the diagonal variables exist but are
            // left out of the degree sums below and add zero distance to t.
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfMachines; j++) {
                    x[i][j] = model.addVar(
                            0,
                            1,
                            0,
                            GRB.BINARY,
                            String.format("x[%d][%d]", i, j));
                }
            }
            // Arrival times along the route, used only by the big-M rows below to rule out cycles
            // that skip the station.
            GRBVar[] s = new GRBVar[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                s[i] = model.addVar(
                        0,
                        1E100,
                        0,
                        GRB.CONTINUOUS,
                        String.format("s[%d]", i));
            }
            // u[i] is the supply for machine i+1, because index 0 of the other arrays is the
            // station.
            GRBVar[] u = new GRBVar[numberOfMachines - 1];
            for (int i = 0; i < numberOfMachines - 1; i++) {
                u[i] = model.addVar(
                        0,
                        1E100,
                        0,
                        GRB.INTEGER,
                        String.format("u[%d]", i));
            }
            // Battery use of the route; it is fixed to travel time by an equality below, so it has
            // no freedom of its own.
            GRBVar u_bat = model.addVar(
                    0,
                    1E100,
                    0,
                    GRB.CONTINUOUS,
                    String.format("u_bat"));

            GRBLinExpr[] y_in = new GRBLinExpr[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                y_in[i] = new GRBLinExpr();
                for (int j = 0; j < numberOfMachines; j++) {
                    if (i != j) {
                        y_in[i].addTerm(1, x[j][i]);
                    }
                }
            }
            GRBLinExpr[] y_out = new GRBLinExpr[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                y_out[i] = new GRBLinExpr();
                for (int j = 0; j < numberOfMachines; j++) {
                    if (i != j) {
                        y_out[i].addTerm(1, x[i][j]);
                    }
                }
            }
            // Total travel time of the chosen arcs, each arc weighted by its distance divided by
            // Vehicle.speed.
            GRBLinExpr t = new GRBLinExpr();
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfMachines; j++) {
                    t.addTerm(distanceMatrix[i][j] / Vehicle.speed, x[i][j]);
                }
            }
            // Reduced cost: supply and battery use priced by score, minus tour length weighted by
            // (1 + gamma[hour]), plus omega[hour].
            GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < numberOfMachines - 1; i++) {
                objective.addTerm(score[i + 1], u[i]);
            }
            objective.addTerm(score[0], u_bat);
            objective.multAdd(-1, t);
            objective.multAdd(-shadowPrices.getGamma()[hour], t);
            // The omega term is a constant, so it does not change which route is chosen, but it is
            // part of the objective value stored for getObjective.
            objective.addConstant(shadowPrices.getOmega()[hour]);
            model.setObjective(objective, GRB.MAXIMIZE);

            // The station must be left once and entered once, which forces a route to exist even
            // when no machine scores well.
            model.addConstr(y_in[0], GRB.EQUAL, 1, String.format("y_in[%d] = 1", 0));
            model.addConstr(y_out[0], GRB.EQUAL, 1, String.format("y_out[%d] = 1", 0));
            // Conservation makes every vertex entered as often as it is left, and the bound makes
            // that at most once, so each machine is visited zero times or once.
            for (int i = 0; i < numberOfMachines; i++) {
                model.addConstr(y_in[i], GRB.EQUAL, y_out[i], String.format("y_in[%d] = y_out[%d]", i, i));
                model.addConstr(y_in[i], GRB.LESS_EQUAL, 1, String.format("y_in[%d] <= 1", i));
            }
            // Big-M time rule: with x[i][j] = 1 it becomes s[j] >= s[i] + d[i][j]/speed, and with
            // x[i][j] = 0 the right side is 1,000,000, leaving it slack. A cycle among machines
            // alone would need s to rise all the way round, which is impossible, so every visited
            // machine lies on the tour through the station. Targets start at 1 so the return arc
            // to the station is not timed.
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 1; j < numberOfMachines; j++) {
                    if (i != j) {
                        GRBLinExpr lhs = new GRBLinExpr();
                        lhs.addTerm(1, s[i]);
                        lhs.addTerm(-1, s[j]);
                        lhs.addConstant(distanceMatrix[i][j] / Vehicle.speed);

                        GRBLinExpr rhs = new GRBLinExpr();
                        rhs.addConstant(M);
                        rhs.addTerm(-M, x[i][j]);

                        model.addConstr(lhs, GRB.LESS_EQUAL, rhs, String.format("tour [%d][%d]", i, j));
                    }
                }
            }
            // Anchors the clock at the station; the other times are measured from this start.
            model.addConstr(s[0], GRB.EQUAL, 0, "s[0] = 0");
            // Supply is allowed only at visited machines (up to M), and each visited machine must
            // get at least 1 unit, so a visit with zero supply is excluded.
            for (int i = 0; i < numberOfMachines - 1; i++) {
                GRBLinExpr rhs = new GRBLinExpr();
                rhs.multAdd(M, y_out[i + 1]);
                model.addConstr(u[i], GRB.LESS_EQUAL, rhs,
                        String.format("u[%d] <= M * y_out[%d + 1]", i, i));
                model.addConstr(u[i], GRB.GREATER_EQUAL, y_out[i + 1],
                        String.format("u[%d] >= y_out[%d + 1]", i, i));
            }
            GRBLinExpr rhs = new GRBLinExpr();
            // Since t sums distance/speed over the arcs, speed * t is the total distance, so the
            // battery use equals dischargeRateFactor times the distance driven.
            rhs.multAdd(Vehicle.dischargeRateFactor * Vehicle.speed, t);
            model.addConstr(u_bat, GRB.EQUAL, rhs, String.format("u_bat = bat_discharge * t"));
            model.addConstr(u_bat, GRB.LESS_EQUAL, Vehicle.batteryCapacity, String.format("u_bat <= battery_capacity"));

            GRBLinExpr lhs = new GRBLinExpr();
            for (int i = 0; i < numberOfMachines - 1; i++) {
                lhs.addTerm(1, u[i]);
            }
            // The supplies of one route share a single vehicle load limit.
            model.addConstr(lhs, GRB.LESS_EQUAL, Vehicle.materialCapacityGlobal, "sum(u) <= C");

            // No machine may receive more than its own capacity in one route.
            for (int i = 0; i < numberOfMachines - 1; i++) {
                model.addConstr(u[i], GRB.LESS_EQUAL, instance.getMachines()[i].getCapacity(),
                        String.format("u[%d] <= W_mv", i));
            }

            model.optimize();

            // Same layout as the duals: index 0 holds battery use and index i+1 holds the supply
            // for machine i.
            double[] resultColumnVector = new double[numberOfMachines];
            resultColumnVector[0] = u_bat.get(GRB.DoubleAttr.X);
            // Stored before dispose; getObjective returns this value until the next solve reaches
            // this line.
            this.objective = model.get(GRB.DoubleAttr.ObjVal);
            System.out.println("Objective: " + this.objective);
            System.out.println("Time: " + t.getValue());
            System.out.println("Battery: " + u_bat.get(GRB.DoubleAttr.X));
            System.out.print("Column: ");
            for (int i = 0; i < numberOfMachines - 1; i++) {
                double supplied = u[i].get(GRB.DoubleAttr.X);
                resultColumnVector[i + 1] = supplied;
                System.out.print(Math.abs(supplied) + " ");
            }
            System.out.println("----");
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfMachines; j++) {
                    System.out.print(Math.abs(x[i][j].get(GRB.DoubleAttr.X)) + " ");
                }
                System.out.println();
            }
            System.out.println("Imaginary time: ");
            for (int i = 0; i < numberOfMachines; i++) {
                System.out.print(s[i].get(GRB.DoubleAttr.X) + " ");
            }
            System.out.println("\nDistance matrix: ");
            for (int i = 0; i < numberOfMachines; i++) {
                System.out.println(Arrays.toString(distanceMatrix[i]));
            }
            // t.getValue evaluates the travel-time expression at the solution, so the column's
            // time is the route's actual travel time.
            Column column = new Column(t.getValue(), resultColumnVector);
            System.out.println("Returning column: " + column);

            // All solution values are read above, because attributes cannot be queried after the
            // model is disposed.
            model.dispose();
            environment.dispose();

            return column;
        } catch (GRBException e) {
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
