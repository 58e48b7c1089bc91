/*
 * Restricted master LP of the column generation. It decides how often, fractionally, each known
 * tour column runs in each hour, so that cumulative demands, capacity limits, a per-hour time
 * budget of 3600 and per-machine visit counts are all met at the least total time. The constraint
 * duals then go to CombinedPricingProblem. primalPricingIteration alternates the two, adding any
 * column with a positive pricing value and re-solving until no hour yields one. Each solve builds
 * and disposes its own Gurobi environment and refreshes usedCoeffColumns, lastObjectiveValue and
 * feasible, which the getters expose afterwards.
 */
package algorithm.impl.columngeneration.combined;

import algorithm.impl.columngeneration.ColumnSolution;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CombinedPrimal {

    private final int numberOfMachines;
    private final int numberOfHours;

    /**
     * Indexed [vector entry][hour], with entry 0 the battery row as used by constraint one; the
     * constructor reads the machine rows at i+1.
     */
    private final int[][] cumulativeDemands;
    /**
     * Minimum number of visits to machine i by hour j.
     */
    private final double[][] cumulativeCounts;
    private final double[] capacities;

    private final Instance instance;

    private ArrayList<CombinedCoeffColumn> usedCoeffColumns;
    private double lastObjectiveValue;
    private boolean feasible;

    public CombinedPrimal(Instance instance) {
        this.instance = instance;

        numberOfMachines = instance.getMachines().length + 1;
        numberOfHours = instance.getHourCount();

        cumulativeDemands = Init.getCumulativeDemands(instance);
        capacities = Init.getCapacities(instance);

        cumulativeCounts = new double[instance.getMachines().length][instance.getHourCount()];

        for (int i = 0; i < instance.getMachines().length; i++) {
            for (int j = 0; j < instance.getHourCount(); j++) {
                // One visit carries at most materialCapacityGlobal units, so this many visits are
                // needed; e.g. a cumulative demand of 250 with capacity 100 gives ceil(2.5) = 3.
                // The cast keeps the division fractional.
                cumulativeCounts[i][j] =
                        Math.ceil((double) cumulativeDemands[i + 1][j] / Vehicle.materialCapacityGlobal);
            }
        }
    }

    // Returns shadow prices derived from the input solution set.
    public CombinedShadowPrices solve(List<CombinedColumn> columns) {
        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);

            model.getEnv().set(GRB.IntParam.OutputFlag, 0);

            // p[k][l] is how often column k runs in hour l; it is continuous, so the master is an
            // LP and has duals.
            GRBVar[][] p = new GRBVar[columns.size()][numberOfHours];
            for (int i = 0; i < columns.size(); i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    p[i][j] = model.addVar(0.0, 1e100, 0, GRB.CONTINUOUS, String.format("p[%d][%d]", i, j));
                }
            }

            GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < columns.size(); i++) {

                // Ignore columns with a negative battery value.
                if (columns.get(i).getVector()[0] < 0) {
                    // Such a column still appears in every constraint below; it only adds nothing
                    // to the objective.
                    continue;
                }

                for (int j = 0; j < numberOfHours; j++) {
                    objective.addTerm(columns.get(i).getTimeNeeded(), p[i][j]);
                }
            }

            model.setObjective(objective, GRB.MINIMIZE);

            GRBConstr[][] constrsOne = new GRBConstr[numberOfMachines][numberOfHours];

            // The supplied material per machine must be greater than the demanded material for that machine.
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {

                    // Sums over hours 0..j, so a column run at hour l counts in every row from l
                    // onward; the row with i = 0 compares summed battery use with the battery row
                    // of cumulativeDemands.
                    GRBLinExpr lhs = new GRBLinExpr();
                    for (int k = 0; k < columns.size(); k++) {
                        for (int l = 0; l <= j; l++) {
                            lhs.addTerm(columns.get(k).getVector()[i], p[k][l]);
                        }
                    }
                    constrsOne[i][j] = model.addConstr(lhs, GRB.GREATER_EQUAL, cumulativeDemands[i][j],
                            String.format("Constraint ONE [%d] [%d]", i, j));
                }
            }

            GRBConstr[][] constrsTwo = new GRBConstr[numberOfMachines][numberOfHours];
            /*
            The sum of the supplied material minus the transported material must be greater than the negative capacity.
            This must be true since the material must be above zero.
             */
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {

                    GRBLinExpr lhs = new GRBLinExpr();
                    for (int k = 0; k < columns.size(); k++) {
                        for (int l = 0; l <= j; l++) {
                            lhs.addTerm(-columns.get(k).getVector()[i], p[k][l]);
                        }
                    }
                    // The row is negated so it stays >=: cumulative supply through hour j may
                    // exceed the demand through hour j-1 by at most the capacity; e.g. capacity 50
                    // and earlier demand 30 allow 80. At j = 0 no demand has been consumed yet.
                    int cumulativeDemand = j == 0 ? 0 : cumulativeDemands[i][j - 1];
                    constrsTwo[i][j] = model.addConstr(lhs, GRB.GREATER_EQUAL, -cumulativeDemand - capacities[i],
                            String.format("Constraint TWO [%d] [%d]", i, j));
                }
            }

            GRBConstr[] constrsThree = new GRBConstr[numberOfHours];
            /*
            Restrict the supply time to 1 hour.
             */
            for (int i = 0; i < numberOfHours; i++) {

                // Only hour i's runs count here, negated as above, so the time spent in that hour
                // stays within 3600.
                GRBLinExpr lhs = new GRBLinExpr();
                for (int j = 0; j < columns.size(); j++) {
                    lhs.addTerm(-columns.get(j).getTimeNeeded(), p[j][i]);
                }

                constrsThree[i] = model.addConstr(lhs, GRB.GREATER_EQUAL, -3600.0,
                        String.format("Constraint THREE [%d]", i));
            }

            GRBConstr[][] constrsFour = new GRBConstr[numberOfMachines - 1][numberOfHours];
            // Each machine must be supplied at least as often as its cumulative demand requires.
            for (int i = 0; i < numberOfMachines - 1; i++) {
                for (int j = 0; j < numberOfHours; j++) {

                    // Uses the 0/1 indicator rather than amounts, so the row counts visits.
                    GRBLinExpr lhs = new GRBLinExpr();
                    for (int k = 0; k < columns.size(); k++) {
                        for (int l = 0; l <= j; l++) {
                            lhs.addTerm(columns.get(k).getVectorIndicator()[i], p[k][l]);
                        }
                    }
                    constrsFour[i][j] = model.addConstr(lhs, GRB.GREATER_EQUAL, cumulativeCounts[i][j],
                            String.format("Constraint FOUR [%d] [%d]", i, j));
                }
            }

            model.optimize();
            // The status is read first, because reading X or ObjVal without a solution throws
            // GRBException, and solve then returns null.
            feasible = model.get(GRB.IntAttr.Status) == GRB.OPTIMAL;

            HashMap<Integer, ArrayList<CombinedColumn>> columnsPerHour = new HashMap<>();

            for (int i = 0; i < columns.size(); i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    if (p[i][j].get(GRB.DoubleAttr.X) > 0) {
                        columnsPerHour.computeIfAbsent(j, k -> new ArrayList<>()).add(columns.get(i));
                    }
                }
            }

            // A fresh list for each solve, filled below with every positive p together with its
            // hour.
            usedCoeffColumns = new ArrayList<>();
            lastObjectiveValue = model.get(GRB.DoubleAttr.ObjVal);

            double batteryState = 0;

            for (int i = 0; i < numberOfHours; i++) {
                for (int j = 0; j < columns.size(); j++) {
                    double pVal = p[j][i].get(GRB.DoubleAttr.X);
                    if (pVal > 0) {
                        System.out.println("Hour: " + i + ", Times: " + pVal + " " + columns.get(j).toString());
                        batteryState += pVal * columns.get(j).getVector()[0];
                        usedCoeffColumns.add(new CombinedCoeffColumn(pVal, columns.get(j), i));
                    }
                }
            }

            CombinedShadowPrices shadowPrices = getShadowPrices(constrsOne, constrsTwo, constrsThree, constrsFour);

            // A failed check is only printed; the duals are returned regardless.
            if (!verifyResult(p, columns)) {
                System.out.println("BAD RESULT!");
            }

            // Cleanup gurobi.
            model.dispose();
            environment.dispose();

            return shadowPrices;
        } catch (GRBException e) {
            System.out.println(e.getMessage());
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
        }

        return null;
    }

    // Get the shadow prices from the optimal LP solution.
    public CombinedShadowPrices getShadowPrices(GRBConstr[][] constrsOne, GRBConstr[][] constrsTwo,
                                                GRBConstr[] constrsThree, GRBConstr[][] constrsFour) {
        double[][] psi = new double[numberOfMachines][numberOfHours];
        double[][] pi = new double[numberOfMachines][numberOfHours];
        double[] gamma = new double[numberOfHours];
        // omega has a row per vector entry, but only the first numberOfMachines-1 rows are filled
        // below; the last row stays 0, and pricing reads only the machine rows.
        double[][] omega = new double[numberOfMachines][numberOfHours];

        try {
            // Every row is a >= row of a minimization, so at an optimum each Pi is nonnegative;
            // pricing therefore adds psi and omega and subtracts pi and gamma, which undoes the
            // negated coefficients of rows two and three.
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    psi[i][j] = constrsOne[i][j].get(GRB.DoubleAttr.Pi);
                }
            }

            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    pi[i][j] = constrsTwo[i][j].get(GRB.DoubleAttr.Pi);
                }
            }

            for (int i = 0; i < numberOfHours; i++) {
                gamma[i] = constrsThree[i].get(GRB.DoubleAttr.Pi);
            }

            for (int i = 0; i < numberOfMachines - 1; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    omega[i][j] = constrsFour[i][j].get(GRB.DoubleAttr.Pi);
                }
            }

            return new CombinedShadowPrices(psi, pi, gamma, omega);
        } catch (GRBException e) {
            // The error is printed and null is returned, which solve passes on to its caller.
            System.out.println(e.getMessage());
        }

        return null;
    }

    // Verifies the gurobi result.
    public boolean verifyResult(GRBVar[][] p, List<CombinedColumn> columns) throws GRBException {
        System.out.println(" ++++++++++++++++++++++++++ VERIFY CALLED");

        // Running stock per vector entry across the hours; entry 0 accumulates battery use, and
        // nothing is subtracted from it.
        double[] supplyState = new double[numberOfMachines];
        final double tolerance = 1e-6;

        // Each hour adds its deliveries, then takes out that hour's machine demands, and checks
        // the remaining stock against 0 and the capacity with a 1e-6 tolerance for LP rounding.
        for (int i = 0; i < numberOfHours; i++) {

            for (int j = 0; j < columns.size(); j++) {
                for (int k = 0; k < numberOfMachines; k++) {
                    supplyState[k] += p[j][i].get(GRB.DoubleAttr.X) * columns.get(j).getVector()[k];
                }
            }

            // Need to subtract the demanded material from the machines.
            for (int m = 0; m < instance.getMachines().length; m++) {
                supplyState[m + 1] -= instance.getMachines()[m].getDemands()[i];
            }

            System.out.println("Hour: " + i + ", Supply vector: " + Arrays.toString(supplyState));

            if (supplyState[0] < 0 - tolerance || supplyState[0] > Vehicle.batteryCapacity + tolerance) {
                System.out.println("Battery in a bad state.");
                return false;
            }

            for (int k = 1; k < numberOfMachines; k++) {
                if (supplyState[k] < 0 - tolerance
                        || supplyState[k] > instance.getMachines()[k - 1].getCapacity() + tolerance) {
                    System.out.println("Material state bad in machine: " + k);
                    return false;
                }
            }
        }

        return true;
    }

    public ArrayList<CombinedCoeffColumn> getUsedCoeffColumns() {
        return usedCoeffColumns;
    }

    public double getLastObjectiveValue() {
        return lastObjectiveValue;
    }

    public boolean isFeasible() {
        return feasible;
    }

    /**
     * Runs column generation on the given list, which grows in place with every column that is
     * added.
     */
    public static ColumnSolution primalPricingIteration(Instance instance, ArrayList<CombinedColumn> columns) {

        CombinedPrimal primal = null;

        while (true) {
            boolean nrc = false;

            // Hours are tried in order; the first hour with a positive pricing value adds its
            // column and the scan restarts from hour 0.
            for (int j = 0; j < instance.getHourCount(); j++) {

                // The master is rebuilt and re-solved for every hour, so each hour is priced
                // against the duals of the current column set.
                primal = new CombinedPrimal(instance);
                CombinedShadowPrices shadowPrices = primal.solve(columns);
                // Without a master solution there are no duals to price; the result is infeasible.
                if (shadowPrices == null) {
                    return new ColumnSolution(false, primal.getLastObjectiveValue(), primal.getUsedCoeffColumns());
                }

                CombinedPricingProblem pricingProblem = new CombinedPricingProblem(instance);
                CombinedColumn newColumn = pricingProblem.solve(shadowPrices, j);
                // A failed pricing gives no column, and its objective is not this hour's.
                if (newColumn == null) {
                    throw new IllegalStateException("the pricing of hour " + j + " has no solution");
                }

                System.out.println("New column: " + newColumn);

                // The small threshold keeps values within rounding of zero from counting as
                // improving columns.
                if (pricingProblem.getObjective() > 1e-10) {
                    nrc = true;
                    columns.add(newColumn);
                    break;
                }
            }

            // No hour gave a positive value, so the last master solve is the final LP result.
            if (!nrc) {
                return new ColumnSolution(primal.isFeasible(), primal.getLastObjectiveValue(), primal.getUsedCoeffColumns());
            }
        }
    }
}
