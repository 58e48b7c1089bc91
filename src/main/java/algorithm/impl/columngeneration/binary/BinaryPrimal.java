/*
 * Solves, with Gurobi, the linear restricted master problem over a given list of tour columns: it
 * chooses how often each column runs in each hour so that cumulative trips to each machine cover
 * cumulative demand, cumulative battery stays between zero and the capacity, and each hour's tour
 * time fits in 3600, at minimum total time. The constructor turns cumulative demands into
 * cumulative trip counts once. Each solve builds and disposes a fresh model, prints the
 * hour-by-hour plan and battery state, and returns the constraint duals as BinaryShadowPrices for
 * the pricing step.
 */
package algorithm.impl.columngeneration.binary;

import algorithm.impl.columngeneration.Column;
import algorithm.impl.columngeneration.Init;

import gurobi.GRB;
import gurobi.GRBConstr;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import instance.Instance;
import instance.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// solves the restricted master problem
public class BinaryPrimal {
    private final int numberOfMachines;
    private final int numberOfHours;
    private final int[][] cumulativeDemands;
    private final double[][] cumulativeCounts;
    private final double[] capacities;
    private final Instance instance;

    public BinaryPrimal(Instance instance) {
        this.instance = instance;
        // Machines only, without the station; column entry i + 1 belongs to machine i here.
        this.numberOfMachines = instance.getMachines().length;
        this.numberOfHours = instance.getHourCount();

        capacities = Init.getCapacities(instance);
        // Row i + 1 belongs to machine i; row 0 is not read in this class.
        cumulativeDemands = Init.getCumulativeDemands(instance);

        cumulativeCounts = new double[instance.getMachines().length ][instance.getHourCount()];
        for (int i = 0; i < instance.getMachines().length; i++) {
            for (int j = 0; j < instance.getHourCount(); j++) {
                // Trips needed so far: cumulative demand divided by the vehicle's material
                // capacity, rounded up; e.g. demand 25 with capacity 10 needs 3 trips.
                cumulativeCounts[i][j] = Math.ceil(
                        (double)cumulativeDemands[i + 1][j] / Vehicle.materialCapacityGlobal);
            }
        }
    }

    public BinaryShadowPrices solve(List<Column> columns) {
        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel (environment);

            // create continuous variables
            // these variables determine how often each column is used in each hour
            GRBVar[][] p = new GRBVar[columns.size()][numberOfHours];
            for (int i = 0; i < columns.size(); i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    // All variables are continuous, which keeps this a linear program, so
                    // constraint duals (Pi) can be read after optimizing.
                    p[i][j] = model.addVar(0.0, 1e100, 0.0, GRB.CONTINUOUS, String.format("p[%d][%d]", i, j));
                }
            }

            // adding objective
            // columns with a negative battery entry are left out of the objective
            GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < columns.size(); i++) {
                // A column whose battery entry (entry 0) is negative costs nothing in the
                // objective, yet still counts in every constraint.
                if (columns.get(i).getVector()[0] < 0) continue;
                for (int j = 0; j < numberOfHours; j++) {
                    objective.addTerm(columns.get(i).getTimeNeeded(), p[i][j]);
                }
            }
            model.setObjective(objective, GRB.MINIMIZE);

            // constraints
            // supply constraint
            GRBConstr[][] constrsOne = new GRBConstr[numberOfMachines][numberOfHours];
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    GRBLinExpr lhs = new GRBLinExpr();
                    for (int k = 0; k < columns.size(); k++) {
                        // Summing over all hours l <= j makes the constraint cumulative: trips
                        // made in hours 0..j must reach the trip count due by hour j.
                        for (int l = 0; l <= j; l++) {
                            lhs.addTerm(columns.get(k).getVector()[i + 1], p[k][l]);
                        }
                    }
                    constrsOne[i][j] = model.addConstr(
                            lhs,
                            GRB.GREATER_EQUAL,
                            cumulativeCounts[i][j],
                            String.format("Constraint ONE [%d] [%d]", i, j)
                    );
                }
            }

            // battery state stays non-negative
            GRBConstr[] constrsTwo_Zero = new GRBConstr[numberOfHours];
            for (int j = 0; j < numberOfHours; j++) {
                GRBLinExpr lhs = new GRBLinExpr();
                for (int k = 0; k < columns.size(); k++) {
                    for (int l = 0; l <= j; l++) {
                        // Cumulative battery entries of all columns run up to hour j.
                        lhs.addTerm(columns.get(k).getVector()[0], p[k][l]);
                    }
                }

                constrsTwo_Zero[j] = model.addConstr(
                        lhs,
                        GRB.GREATER_EQUAL,
                        0,
                        String.format("Constraint TWO [%d]", j)
                );
            }

            // battery capacity constraint
            GRBConstr[] constrsTwo_Max = new GRBConstr[numberOfHours];
            for (int j = 0; j < numberOfHours; j++) {
                GRBLinExpr lhs = new GRBLinExpr();
                for (int k = 0; k < columns.size(); k++) {
                    for (int l = 0; l <= j; l++) {
                        // The negated sum with a bound of -capacities[0] means cumulative battery
                        // up to hour j is at most capacities[0].
                        lhs.addTerm(-columns.get(k).getVector()[0], p[k][l]);
                    }
                }

                constrsTwo_Max[j] = model.addConstr(
                        lhs,
                        GRB.GREATER_EQUAL,
                        -capacities[0],
                        String.format("Constraint TWO [%d]", j)
                );
            }

            // hour time constraint
            GRBConstr[] constrsThree = new GRBConstr[numberOfHours];
            for (int i = 0; i < numberOfHours; i++) {
                GRBLinExpr lhs = new GRBLinExpr();
                for (int j = 0; j < columns.size(); j++) {
                    // Not cumulative: only hour i's runs count, and the negation means their total
                    // time is at most 3600.
                    lhs.addTerm(-columns.get(j).getTimeNeeded(), p[j][i]);
                }

                constrsThree[i] = model.addConstr(
                        lhs,
                        GRB.GREATER_EQUAL,
                        -3600.0,
                        String.format("Constraint THREE [%d]", i)
                );
            }

            // If no solution exists, reading ObjVal throws GRBException, which is caught below, so
            // solve returns null.
            model.optimize();
            System.out.println("Objective: " + model.get(GRB.DoubleAttr.ObjVal));
            HashMap<Integer, ArrayList<Column>> columnsPerHour = new HashMap<>();
            for (int i = 0; i < columns.size(); i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    if (p[i][j].get(GRB.DoubleAttr.X) > 0) {
                        columnsPerHour.computeIfAbsent(j, k -> new ArrayList<>()).add(columns.get(i));
                    }
                }
            }

            System.out.println("----");
            // Replays the plan from a battery of 0, adding each used column's battery entry times
            // its run count per hour; output only.
            double batteryState = 0.0;
            System.out.println("Initial battery state: " + batteryState);
            for (int i = 0; i < numberOfHours; i++) {
                for (int j = 0; j < columns.size(); j++) {
                    double pVal = p[j][i].get(GRB.DoubleAttr.X);
                    if (pVal > 0) {
                        System.out.println("Times: " + pVal + " " + columns.get(j).toString());
                        batteryState += pVal * columns.get(j).getVector()[0];
                    }
                }
                System.out.println("After Hour " + i + ", battery state: " + batteryState);
            }

            // collecting the shadow prices
            BinaryShadowPrices binaryShadowPrices = getShadowPrices(
                    constrsOne, constrsTwo_Zero, constrsTwo_Max, constrsThree
            );

            // The duals are read before this point because they can no longer be queried once the
            // model is disposed.
            model.dispose();
            environment.dispose();

            return binaryShadowPrices;
        }
        catch (GRBException e) {
            System.out.println(e.getMessage());
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
        }

        return null;
    }

    /**
     * Reads the Pi attribute of each constraint into arrays of the same shape; the model must be
     * optimized and not yet disposed, and null is returned if any read fails.
     */
    public BinaryShadowPrices getShadowPrices(
            GRBConstr[][] constrsOne,
            GRBConstr[] constrsTwo_Zero,
            GRBConstr[] constrsTwo_Max,
            GRBConstr[] constrsThree
    )
    {
        double[][] psi = new double[numberOfMachines][numberOfHours];
        double[] pi = new double[numberOfHours];
        double[] omega = new double[numberOfHours];
        double[] gamma = new double[numberOfHours];

        try {
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    psi[i][j] = constrsOne[i][j].get(GRB.DoubleAttr.Pi);
                }
            }
            for (int j = 0; j < numberOfHours; j++) {
                pi[j] = constrsTwo_Zero[j].get(GRB.DoubleAttr.Pi);
            }
            for (int i = 0; i < numberOfHours; i++) {
                omega[i] = constrsTwo_Max[i].get(GRB.DoubleAttr.Pi);
            }
            for (int i = 0; i < numberOfHours; i++) {
                gamma[i] = constrsThree[i].get(GRB.DoubleAttr.Pi);
            }
            // Argument order psi, pi, omega, gamma matches the constructor.
            return new BinaryShadowPrices(psi, pi, omega, gamma);
        }
        catch (GRBException e) {
            System.out.println(e.getMessage());
        }

        return null;
    }
}
