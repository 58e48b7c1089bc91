/*
 * Builds and solves an integer program with Gurobi that decides, for each hour, how many times
 * each service-path column runs and how much charging is done, minimising the total time of the
 * chosen columns. Row 0 of every column vector is the battery and rows 1..n are the machines, and
 * the cumulative demands and capacities from Init use the same layout. The solve method builds the
 * model, prints the hourly plan and then checks it with verifyResult. verifyResult must run after
 * optimize because it reads solution values. The objective is kept for getLastObjectiveValue.
 */
package algorithm.impl.columngeneration.integer;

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

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Responsible for solving the integer primal problem.
 */
public class IntegerPrimal
{
    /**
     * Number of machines and hours.
     */
    private final int numberOfMachines, numberOfHours;

    /**
     * Cumulative demands array.
     */
    private final int[][] cumulativeDemands;

    /**
     * Machine capacities.
     */
    private final double[] capacities;

    /**
     * Problem instance.
     */
    private final Instance instance;

    /**
     * Last objective value for optimal solution.
     */
    private double lastObjectiveValue;

    /**
     * Sizes, cumulative demands and capacities are computed once here and reused by each solve
     * call.
     */
    public IntegerPrimal(Instance instance)
    {
        this.instance = instance;

        // One extra row for the battery at index 0, ahead of the machines; for example, 3 machines
        // give 4 rows.
        this.numberOfMachines = instance.getMachines().length + 1;
        this.numberOfHours = instance.getHourCount();
        this.cumulativeDemands = Init.getCumulativeDemands(instance);
        this.capacities = Init.getCapacities(instance);
    }

    /**
     * Solves the integer primal problem with the given column set. 
     * @param columns Columns that represent service paths.
     */
    public void solve(List<Column> columns)
    {
        // keep only columns with a positive battery component.
        columns = columns.stream().filter(col -> col.getVector()[0] > 0).collect(Collectors.toList());
        // The filtered list replaces the argument, so index i of p refers to the filtered list.
        // The charging column gets its own continuous variable b per hour instead of p entries.
        Column chargingColumn = Init.getChargingColumn(instance);

        GRBEnv env = null;
        GRBModel model = null;
        try
        {
            env = new GRBEnv();
            model = new GRBModel(env);
            // Turns off solver logging, so the only output is the plan printed below.
            model.getEnv().set(GRB.IntParam.OutputFlag, 0);

            // add the variables
            // p variables.
            GRBVar[][] p = new GRBVar[columns.size()][numberOfHours];
            // p[i][j] is the integer number of times column i runs in hour j, with no upper bound.
            for (int i = 0; i < columns.size(); i++)
            {
                for (int j = 0; j < numberOfHours; j++)
                {
                    p[i][j] = model.addVar(0, GRB.INFINITY, 0.0, GRB.INTEGER,
                            String.format("p[%d][%d]", i, j));
                }
            }
            // b variables
            GRBVar[] b = new GRBVar[numberOfHours];
            for (int i = 0; i < numberOfHours; i++)
            {
                // b[i] is a continuous amount of charging in hour i. It has zero objective cost,
                // so charging is bounded only by the constraints.
                b[i] = model.addVar(0, GRB.INFINITY, 0.0, GRB.CONTINUOUS,
                        String.format("b[%d]", i));
            }

            // add the objective
            GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < columns.size(); i++)
            {
                for (int j = 0; j < numberOfHours; j++)
                {
                    // Each run of a column costs its timeNeeded in every hour alike, so the
                    // objective is the total working time of service paths.
                    objective.addTerm(columns.get(i).getTimeNeeded(), p[i][j]);
                }
            }
            model.setObjective(objective, GRB.MINIMIZE);

            // Constraint ONE
            GRBConstr[][] constrsOne = new GRBConstr[numberOfMachines][numberOfHours];
            // Constraint ONE says that for row i, everything delivered in hours 0..j must cover
            // the cumulative demand up to hour j; for example, j = 2 sums p[k][0..2] and b[0..2].
            for (int i = 0; i < numberOfMachines; i++)
            {
                for (int j = 0; j < numberOfHours; j++)
                {
                    GRBLinExpr lhs = new GRBLinExpr();

                    for (int k = 0; k < columns.size(); k++)
                    {
                        for (int l = 0; l <= j; l++)
                        {
                            lhs.addTerm(columns.get(k).getVector()[i], p[k][l]);
                        }
                    }

                    for (int l = 0; l <= j; l++)
                    {
                        lhs.addTerm(chargingColumn.getVector()[i], b[l]);
                    }

                    constrsOne[i][j] = model.addConstr(lhs, GRB.GREATER_EQUAL, cumulativeDemands[i][j],
                            String.format("Constraint ONE [%d] [%d]", i, j));
                }
            }

            // Constraint TWO
            GRBConstr[][] constrsTwo = new GRBConstr[numberOfMachines][numberOfHours];
            // Constraint TWO is written with negated terms so it can use GREATER_EQUAL. Delivery
            // up to hour j may not exceed the cumulative demand up to hour j-1 plus capacity[i];
            // for example, capacity 10 and a cumulative demand of 25 before hour j allow at most
            // 35 delivered by the end of hour j.
            for (int i = 0; i < numberOfMachines; i++)
            {
                for (int j = 0; j < numberOfHours; j++)
                {
                    GRBLinExpr lhs = new GRBLinExpr();

                    for (int k = 0; k < columns.size(); k++)
                    {
                        for (int l = 0; l <= j; l++)
                        {
                            lhs.addTerm(-columns.get(k).getVector()[i], p[k][l]);
                        }
                    }

                    for (int l = 0; l <= j; l++)
                    {
                        lhs.addTerm(-chargingColumn.getVector()[i], b[l]);
                    }

                    // Hour 0 has no earlier demand, so the bound is just the capacity.
                    int cumulativeDemand = j == 0 ? 0 : cumulativeDemands[i][j - 1];
                    constrsTwo[i][j] = model.addConstr(lhs, GRB.GREATER_EQUAL,
                            -cumulativeDemand - capacities[i],
                            String.format("Constraint TWO [%d] [%d]", i, j));
                }
            }

            // Constraint THREE
            GRBConstr[] constrsThree = new GRBConstr[numberOfHours];
            // Constraint THREE limits the time of all column runs plus charging time in one hour
            // to 3600, again negated to fit GREATER_EQUAL.
            for (int i = 0; i < numberOfHours; i++)
            {
                GRBLinExpr lhs = new GRBLinExpr();
                for (int j = 0; j < columns.size(); j++)
                {
                    lhs.addTerm(-columns.get(j).getTimeNeeded(), p[j][i]);
                }
                lhs.addTerm(-chargingColumn.getTimeNeeded(), b[i]);

                constrsThree[i] = model.addConstr(lhs, GRB.GREATER_EQUAL, -3600,
                        String.format("Constraint THREE [%d]", i));
            }

            // If the model has no solution, reading ObjVal below throws GRBException, which the
            // catch handles, leaving lastObjectiveValue from the previous solve.
            model.optimize();

            System.out.println("Objective: " + model.get(GRB.DoubleAttr.ObjVal));
            lastObjectiveValue = model.get(GRB.DoubleAttr.ObjVal);

            System.out.println("----");

            // This running battery total is for printing only. It adds the battery component of
            // the used columns and of charging for each hour, and it affects neither the model nor
            // the check.
            double batteryState = 0.0;
            for (int i = 0; i < numberOfHours; i++)
            {
                for (int j = 0; j < columns.size(); j++)
                {
                    double pVal = p[j][i].get(GRB.DoubleAttr.X);
                    // Only used columns are printed; zero-valued variables are skipped.
                    if (pVal > 0)
                    {
                        System.out.println("Times: " + pVal + " " + columns.get(j).toString());
                        batteryState += pVal * columns.get(j).getVector()[0];
                    }
                }

                double bVal = b[i].get(GRB.DoubleAttr.X);
                if (bVal > 0)
                {
                    System.out.println("Times: " + bVal + " " + chargingColumn.toString());
                    batteryState += bVal * chargingColumn.getVector()[0];
                }

                System.out.println("After Hour "+ i + ", battery state: "+ batteryState);
            }

            // A failed check ends the JVM with status 666, so model and env are not disposed on
            // that path.
            if (!verifyResult(p, columns, b, chargingColumn))
            {
                System.out.println("BAD RESULT!");
                System.exit(666);
            }

            // The model is disposed before its environment.
            model.dispose();
            env.dispose();
        } catch (GRBException e)
        {
            System.out.println(e.getMessage());
            // Either may still be null if construction failed, hence the checks.
            if (model != null) model.dispose();
            if (env != null) env.dispose();
        }
    }

    /**
     * Verifies the correctness of service paths.
     * Checks the machine and battery states throughout the day.
     */
    public boolean verifyResult(GRBVar[][] p, List<Column> columns, GRBVar[] b, Column chargingColumn)
            throws GRBException
    {
        // Replays the solution hour by hour from the X values, so it needs an optimized model, and
        // p must be indexed like columns.
        System.out.println(" ++++++++++++++++++++++++++ VERIFY CALLED");

        // supplyState carries over between hours: index 0 is battery charge and index k is the
        // stock at machine k-1.
        double[] supplyState = new double[numberOfMachines];
        // Allows for solver round-off when comparing against 0 and the upper bounds.
        double tolerance = 0.000001;

        for (int i = 0; i < numberOfHours; i++)
        {
            for (int j = 0; j < columns.size(); j++)
            {
                for (int k = 0; k < numberOfMachines; k++)
                {
                    supplyState[k] += p[j][i].get(GRB.DoubleAttr.X) * columns.get(j).getVector()[k];
                }
            }

            for (int k = 0; k < numberOfMachines; k++)
            {
                supplyState[k] += b[i].get(GRB.DoubleAttr.X) * chargingColumn.getVector()[k];
            }

            for (int m = 0; m < instance.getMachines().length; m++)
            {
                // Machine m sits at row m + 1. The battery row has no demand subtracted, only the
                // column and charging contributions.
                supplyState[m + 1] -= instance.getMachines()[m].getDemands()[i];
            }

            System.out.println("Hour: " + i + ", Supply vector: " + Arrays.toString(supplyState));

            // Battery charge must stay within 0..Vehicle.batteryCapacity after each hour, and the
            // first violation returns false.
            if (supplyState[0] < 0 - tolerance || supplyState[0] > Vehicle.batteryCapacity + tolerance)
            {
                System.out.println("Battery in a bad state.");
                return false;
            }

            for (int k = 1; k < numberOfMachines; k++)
            {
                // Stock after the hour's demand must stay between 0 and that machine's capacity.
                if (supplyState[k] < 0 - tolerance || supplyState[k] > instance.getMachines()[k - 1].getCapacity() + tolerance)
                {
                    System.out.println("Material state bad in machine: " + k);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Stays 0.0 until a solve reaches the objective read.
     */
    public double getLastObjectiveValue()
    {
        return lastObjectiveValue;
    }
}
