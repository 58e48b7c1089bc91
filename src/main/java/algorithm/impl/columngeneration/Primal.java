/*
 * Solves the restricted master problem of the column generation as a linear program and returns
 * its duals for pricing. Each column can be used any nonnegative, fractional number of times in
 * each hour. Cumulative rows keep every index's supply between demand and demand plus capacity, a
 * time row limits each hour, and a further row per hour only produces a dual. After optimizing,
 * solve prints a battery trace and checks the plan hour by hour. It reads the four dual arrays
 * into ShadowPrices before disposing the model.
 */
package algorithm.impl.columngeneration;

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

public class Primal {
    private final int numberOfMachines;
    private final int numberOfHours;
    /**
     * Rows run over the station/battery index 0 and every machine index, matching the layout of
     * column vectors.
     */
    private final int[][] cumulativeDemands;
    private final double[] capacities;
    private final Instance instance;

    public Primal(Instance instance) {
        this.instance = instance;
        this.numberOfMachines = instance.getMachines().length + 1;
        this.numberOfHours = instance.getHourCount();
        this.cumulativeDemands = Init.getCumulativeDemands(instance);
        this.capacities = Init.getCapacities(instance);
    }

    public ShadowPrices solve(List<Column> columns) {
        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);

            model.getEnv().set(GRB.IntParam.OutputFlag, 0);

            // p[k][h] is how often column k is used in hour h; being continuous keeps the model an
            // LP, so duals exist.
            GRBVar[][] p = new GRBVar[columns.size()][numberOfHours];
            for (int i = 0; i < columns.size(); i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    p[i][j] = model.addVar(
                            0,
                            1E100,
                            0,
                            GRB.CONTINUOUS,
                            String.format("p [%d] [%d]", i, j));
                }
            }

            GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < columns.size(); i++) {

                // Columns whose battery entry is negative add nothing to the objective, though
                // they still appear in every constraint.
                if (columns.get(i).getVector()[0] < 0) {
                    continue;
                }

                for (int j = 0; j < numberOfHours; j++) {
                    objective.addTerm(columns.get(i).getTimeNeeded(), p[i][j]);
                }
            }
            model.setObjective(objective, GRB.MINIMIZE);

            GRBConstr[][] constrsOne = new GRBConstr[numberOfMachines][numberOfHours];
            // Cumulative supply of index i through hour j must reach cumulative demand through
            // hour j; e.g. at hour 2 the uses from hours 0, 1 and 2 all count.
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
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
            // Written negated, this caps cumulative supply through hour j at demand through hour
            // j-1 plus capacity; with capacity 10 and demand 4 through hour 0, supply through hour
            // 1 may be at most 14. At hour 0 the prior demand is 0, so the cap is the capacity.
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    GRBLinExpr lhs = new GRBLinExpr();
                    for (int k = 0; k < columns.size(); k++) {
                        for (int l = 0; l <= j; l++) {
                            lhs.addTerm(- columns.get(k).getVector()[i], p[k][l]);
                        }
                    }
                    int cumulativeDemand = (j == 0) ? 0 : cumulativeDemands[i][j - 1];
                    constrsTwo[i][j] = model.addConstr(
                            lhs,
                            GRB.GREATER_EQUAL,
                            - cumulativeDemand - capacities[i],
                            String.format("Constraint TWO [%d] [%d]", i, j));
                }
            }

            GRBConstr[] constrsThree = new GRBConstr[numberOfHours];
            // Negated form of a per-hour cap: the summed time of all column uses in each hour may
            // be at most 3600.
            for (int i = 0; i < numberOfHours; i++) {
                GRBLinExpr lhs = new GRBLinExpr();
                for (int j = 0; j < columns.size(); j++) {
                    lhs.addTerm(- columns.get(j).getTimeNeeded(), p[j][i]);
                }
                constrsThree[i] = model.addConstr(lhs, GRB.GREATER_EQUAL,
                        -3600.0,
                        String.format("Constraint THREE [%d]", i));
            }

            GRBConstr[] constrsFour = new GRBConstr[numberOfHours];
            // The bound 1e10 leaves the per-hour sum practically free; the row gives the hour's
            // omega dual that PricingProblem adds to its objective.
            for (int i = 0; i < numberOfHours; i++) {
                GRBLinExpr lhs = new GRBLinExpr();
                for (int j = 0; j < columns.size(); j++) {
                    lhs.addTerm(1, p[j][i]);
                }
                constrsFour[i] = model.addConstr(lhs, GRB.LESS_EQUAL, 10000000000.0, String.format("p[k][%d] = 1", i));
            }

            model.optimize();

            HashMap<Integer, ArrayList<Column>> columnsPerHour = new HashMap<>();
            for (int i = 0; i < columns.size(); i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    if (p[i][j].get(GRB.DoubleAttr.X) > 0.0) {
                        columnsPerHour.computeIfAbsent(j, hour -> new ArrayList<>()).add(columns.get(i));
                    }
                }

            }

            System.out.println("----");

            // Diagnostic only: adds each use's battery entry hour by hour from 0 and prints the
            // running total.
            double batteryState = 0;
            System.out.println("Initial battery state: " + batteryState);

            for (int i = 0; i < numberOfHours; i++) {
                for (int j = 0; j < columns.size(); j++) {
                    double pVal = p[j][i].get(GRB.DoubleAttr.X);
                    if (pVal > 0.0) {
                        System.out.println("Times: " + pVal + " " + columns.get(j).toString());
                        batteryState += pVal * columns.get(j).getVector()[0];
                    }
                }
                System.out.println("After Hour " + i + ", battery state: " + batteryState);
            }

            // Duals and verification read model attributes, so both run before dispose; a failed
            // check is only printed and the prices are still returned.
            ShadowPrices shadowPrices = getShadowPrices(constrsOne, constrsTwo, constrsThree, constrsFour);
            if (!verifyResult(p, columns)) {
                System.out.println("BAD RESULT!");
            }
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

    /**
     * psi comes from the lower cumulative rows, pi from the upper ones, gamma from the time rows
     * and omega from the per-hour sum rows, matching how PricingProblem scores indices.
     */
    public ShadowPrices getShadowPrices(GRBConstr[][] constrsOne, GRBConstr[][] constrsTwo, GRBConstr[] constrsThree, GRBConstr[] constrsFour) {
        double[][] psi = new double[numberOfMachines][numberOfHours];
        double[][] pi = new double[numberOfMachines][numberOfHours];
        double[] gamma = new double[numberOfHours];
        double[] omega = new double[numberOfHours];
        try {
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    // The Pi attribute is a constraint's dual value, available here because the
                    // model is purely continuous.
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
            for (int i = 0; i < numberOfHours; i++) {
                omega[i] = constrsFour[i].get(GRB.DoubleAttr.Pi);
            }
            return new ShadowPrices(psi, pi, gamma, omega);
        } catch (GRBException e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Replays the solution hour by hour: it adds each column's vector times its use, subtracts
     * machine demand, and requires each index to stay between 0 and its capacity; it stops at the
     * first violation.
     */
    public boolean verifyResult(GRBVar[][] p, List<Column> columns) throws GRBException {
        System.out.println(" ++++++++++++++++++++++++++ VERIFY CALLED");
        double[] supplyState = new double[numberOfMachines];
        double e = 1e-6;
        for (int i = 0; i < numberOfHours; i++) {
            for (int j = 0; j < columns.size(); j++) {
                for (int k = 0; k < numberOfMachines; k++) {
                    // State carries over between hours, so each hour checks the running balance,
                    // not that hour's flows alone.
                    supplyState[k] += p[j][i].get(GRB.DoubleAttr.X) * columns.get(j).getVector()[k];
                }
            }
            // Only machine entries lose demand; the battery entry at index 0 changes only through
            // column use.
            for (int m = 0; m < instance.getMachines().length; m++) {
                supplyState[m + 1] -= instance.getMachines()[m].getDemands()[i];
            }
            System.out.println("Hour: " + i + ", Supply vector: " + Arrays.toString(supplyState));
            // The 1e-6 tolerance absorbs solver rounding; e.g. with capacity 10 a state of
            // 10.0000005 passes, but 10.00001 fails.
            if (supplyState[0] < 0 - e || supplyState[0] > Vehicle.batteryCapacity + e) {
                System.out.println("Battery in a bad state.");
                return false;
            }
            for (int k = 1; k < numberOfMachines; k++) {
                if (supplyState[k] < 0 - e || supplyState[k] > instance.getMachines()[k - 1].getCapacity() + e) {
                    System.out.println("Material state bad in machine: " + k);
                    return false;
                }
            }
        }
        return true;
    }
}
