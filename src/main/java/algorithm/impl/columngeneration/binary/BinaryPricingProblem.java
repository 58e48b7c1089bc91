/*
 * Builds and solves, with Gurobi, a mixed-integer pricing model that picks one tour from the
 * station (vertex 0) through a subset of machines and back, weighing the summed duals of the
 * machines it serves against travel time, and returns that tour as a Column. The constructor
 * computes a symmetric station-plus-machines distance matrix once. Each solve call reads the duals
 * from a BinaryShadowPrices for one starting hour, builds a fresh environment and model, and
 * disposes both before returning. In the returned column, entry 0 is the battery used by the tour
 * and entries 1..n are served flags; the optimum value is kept for getObjective.
 */
package algorithm.impl.columngeneration.binary;

import algorithm.impl.columngeneration.Column;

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

public class BinaryPricingProblem {
    private final int numberOfMachines;
    private final int numberOfHours;
    private final Instance instance;
    private final double[][] distanceMatrix;
    private double objective;

    public BinaryPricingProblem(Instance instance) {
        this.instance = instance;
        // Counts the station too, so index 0 of every per-vertex array is the station and machine
        // k of the instance sits at index k + 1.
        this.numberOfMachines = instance.getMachines().length + 1;
        this.numberOfHours = instance.getHourCount();

        // Vertices in the model's index order: the station first, then the machines in their
        // instance order.
        Vertex[] vertices = new Vertex[instance.getMachines().length + 1];
        vertices[0] = instance.getStation();
        System.arraycopy(instance.getMachines(), 0, vertices, 1, instance.getMachines().length);

        distanceMatrix = new double[instance.getMachines().length + 1][instance.getMachines().length + 1];
        for (int i = 0; i < distanceMatrix.length; i++) {
            // Only pairs with j >= i are measured, and each value is copied to its mirror cell, so
            // the matrix is symmetric with about half the distance calls.
            for (int j = i; j < distanceMatrix.length; j++) {
                // assuming that time for vehicle to move is proportional to the distance
                distanceMatrix[i][j] = vertices[i].getDistanceTo(vertices[j]);
                distanceMatrix[j][i] = distanceMatrix[i][j];
            }
        }
    }

    public Column solve(BinaryShadowPrices binaryShadowPrices, int hour) {
        // A machine's score is its psi duals summed from the given hour to the last hour; e.g. a
        // psi row [0.5, 1, 2, 3] with hour 2 gives 2 + 3 = 5. The score becomes the objective
        // weight for serving that machine.
        double[] score = new double[numberOfMachines - 1];
        for (int i = 0; i < numberOfMachines - 1; i++) {
            double sum = 0.0;
            for (int j = hour; j < numberOfHours; j++) {
                sum += binaryShadowPrices.getPsi()[i][j];
            }
            score[i] = sum;
        }
        System.out.println("Score: " + Arrays.toString(score));
        // cheating?
        double pi = 0.0;
        // Pi and omega are summed over the same hours but enter the objective only as constants,
        // so they shift the reported value without changing which tour is chosen.
        double omega = 0.0;
        for (int i = hour; i < numberOfHours; i++) {
            pi += binaryShadowPrices.getPi()[i];
            omega += binaryShadowPrices.getOmega()[i];
        }
        System.out.println("Pi sum: " + pi);
        System.out.println("Omega sum: " + omega);
        System.out.println("Psi:");
        for (int i = 0; i < numberOfMachines - 1; i++) {
            System.out.println(Arrays.toString(binaryShadowPrices.getPsi()[i]));
        }
        System.out.println("Pi: " + Arrays.toString(binaryShadowPrices.getPi()));
        System.out.println("Omega: " + Arrays.toString(binaryShadowPrices.getOmega()));
        System.out.println("Gamma: " + Arrays.toString(binaryShadowPrices.getGamma()));
        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            // A new environment and model are created on every call and disposed on both the
            // success and the exception path.
            model = new GRBModel (environment);

            model.getEnv().set(GRB.IntParam.OutputFlag, 0);

            // Big-M value that switches the ordering constraints off for unused edges and links u
            // to the outgoing degree.
            double M = 1e6;

            // x[i][j] = 1 if an edge (i,j) is in the tour
            // indexing starts from 0, index 0 is the station
            GRBVar[][] x = new GRBVar[numberOfMachines][numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfMachines; j++) {
                    x[i][j] = model.addVar(0.0, 1.0, 0.0, GRB.BINARY, String.format("x[%d][%d]", i, j));
                }
            }

            // auxilary variable for subtour elimination
            GRBVar[] s = new GRBVar[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                // Arrival time stamp per vertex; the ordering constraints below force it to grow
                // along the tour.
                s[i] = model.addVar(0.0, 1e100, 0.0, GRB.CONTINUOUS, String.format("s[%d]", i));
            }

            // whether each location is served during one tour
            // there is no u[0]
            GRBVar[] u = new GRBVar[numberOfMachines - 1];
            for (int i = 0; i < numberOfMachines - 1; i++) {
                u[i] = model.addVar(0.0, 1.0, 0.0, GRB.BINARY, String.format("u[%d]", i));
            }

            // battery state during tour
            GRBVar u_bat = model.addVar(0.0, 1e100, 0.0, GRB.CONTINUOUS, String.format("u_bat"));

            // calculating number of incoming edges for each node
            GRBLinExpr[] y_in = new GRBLinExpr[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                y_in[i] = new GRBLinExpr();
                for (int j = 0; j < numberOfMachines; j++) {
                    // Self-loops x[i][i] are left out of the degree counts.
                    if (i != j) y_in[i].addTerm(1, x[j][i]);
                }
            }

            // calculating number of outcoming edges for each node
            GRBLinExpr[] y_out = new GRBLinExpr[numberOfMachines];
            for (int i = 0; i < numberOfMachines; i++) {
                y_out[i] = new GRBLinExpr();
                for (int j = 0; j < numberOfMachines; j++) {
                    if (i != j) y_out[i].addTerm(1, x[i][j]);
                }
            }

            // time spent
            // t = euclidian_distance(1, 2) * x[1][2] + euclidian_distance(1,3) * x[1][3] ...
            // assumption: euclidian_distance(i, j) == euclidian_distance(j, i)
            GRBLinExpr t = new GRBLinExpr();
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfMachines; j++) {
                    // Dividing distance by Vehicle.speed turns each chosen edge into travel time,
                    // so t is the tour's total time.
                    t.addTerm(distanceMatrix[i][j] / Vehicle.speed, x[i][j]);
                }
            }

            // building objective
            GRBLinExpr objective = new GRBLinExpr();

            // material profit
            for (int i = 0; i < numberOfMachines - 1; i++) {
                objective.addTerm(score[i], u[i]);
            }

            // time spent
            objective.multAdd(-1, t);
            // With the term above, time is weighted by -(1 + gamma[hour]); e.g. gamma[hour] = -0.2
            // gives a coefficient of -0.8 per unit of t.
            objective.multAdd(-binaryShadowPrices.getGamma()[hour], t);

            // cheating
            objective.addConstant(pi);
            objective.addConstant(-omega);

            // The largest value is sought; it is stored and exposed through getObjective for the
            // caller to judge.
            model.setObjective(objective, GRB.MAXIMIZE);

            // constraints: input from source is 1 + constraints: output from source is 1
            model.addConstr(y_in[0], GRB.EQUAL, 1, String.format("y_in[%d] = 1", 0));
            model.addConstr(y_out[0], GRB.EQUAL, 1, String.format("y_out[%d] = 1", 0));

            // Flow balance plus in-degree at most one means every vertex has either no edges or
            // exactly one in and one out.
            for (int i = 0; i < numberOfMachines; i++) {
                // constraints: for each location input == output
                model.addConstr(
                        y_in[i],
                        GRB.EQUAL,
                        y_out[i],
                        String.format("y_in[%d] = y_out[%d]", i, i)
                );

                // constraints: input from each machine is 1 or 0
                model.addConstr(
                        y_in[i],
                        GRB.LESS_EQUAL,
                        1,
                        String.format("y_in[%d] <= 1", i)
                );
            }

            for (int i = 0; i < numberOfMachines; i++) {
                // j starts at 1, so edges back into the station get no ordering constraint; that
                // lets the tour close at vertex 0, while a cycle among machines alone would need s
                // to rise all the way around and, with positive travel times, cannot exist.
                for (int j = 1; j < numberOfMachines; j++) {
                    if (i != j) {
                        // time flow during the tour
                        GRBLinExpr lhs = new GRBLinExpr();
                        lhs.addTerm(1, s[i]);
                        lhs.addTerm(-1, s[j]);
                        lhs.addConstant(distanceMatrix[i][j] / Vehicle.speed);

                        GRBLinExpr rhs = new GRBLinExpr();
                        rhs.addConstant(M);
                        rhs.addTerm(-M, x[i][j]);

                        // If x[i][j] = 1 the right side is 0, so s[j] >= s[i] + travel(i, j); if
                        // x[i][j] = 0 the right side is 1e6 and the constraint is slack.
                        model.addConstr(
                                lhs,
                                GRB.LESS_EQUAL,
                                rhs,
                                String.format("tour [%d][%d]", i,j)
                        );
                    }
                }
            }
            // Anchors the time stamps at the station so the tour starts at time zero.
            model.addConstr(s[0], GRB.EQUAL, 0, "s[0] = 0");

            // constraints: u[i] is 1 exactly when machine i + 1 is visited
            for (int i = 0; i < numberOfMachines - 1; i++) {
                GRBLinExpr rhs = new GRBLinExpr();
                rhs.multAdd(M, y_out[i + 1]);

                // With y_out[i + 1] = 0 the first constraint forces u[i] = 0; with y_out[i + 1] =
                // 1 the second forces u[i] = 1, so u[i] is 1 exactly when machine i + 1 has an
                // outgoing edge.
                model.addConstr(u[i], GRB.LESS_EQUAL, rhs, String.format("u[%d] <= M * y_out[%d + 1]", i, i));
                model.addConstr(u[i], GRB.GREATER_EQUAL, y_out[i + 1], String.format("u[%d] >= y_out[%d + 1]", i, i));
            }

            // constraint about battery
            GRBLinExpr rhs = new GRBLinExpr();
            // Since t sums distance / speed, multiplying by speed gives dischargeRateFactor times
            // the tour's total distance; the next constraint caps it at the battery capacity.
            rhs.multAdd(Vehicle.dischargeRateFactor * Vehicle.speed, t);
            model.addConstr(u_bat, GRB.EQUAL, rhs, String.format("u_bat = bat_discharge * t"));
            model.addConstr(u_bat, GRB.LESS_EQUAL, Vehicle.batteryCapacity, String.format("u_bat <= battery_capacity"));

            // If no solution is found, reading X or ObjVal throws GRBException, which is caught
            // below, so solve returns null.
            model.optimize();

            // Layout expected by the master problem: entry 0 is battery use, entry i + 1 is
            // whether machine i is served.
            double[] resultColumnVector = new double[numberOfMachines];
            resultColumnVector[0] = u_bat.get(GRB.DoubleAttr.X);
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

            // The tour's travel time becomes the column's time cost in the master objective.
            Column column = new Column(t.getValue(), resultColumnVector);
            System.out.println("Returning column: " + column);

            // Both are released before returning because every call creates its own.
            model.dispose();
            environment.dispose();
            return column;
        }
        catch (GRBException e) {
            System.out.println(e.getMessage());
            // Null checks are needed since the exception can come from creating the environment or
            // model themselves.
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
        }

        return null;
    }

    /**
     * Value from the last solve that reached the objective read; 0.0 before any solve.
     */
    public double getObjective() {
        return objective;
    }
}
