/*
 * Chooses which candidate columns to carry out in which hour by solving one mixed-integer program
 * with Gurobi. solve takes only the columns with a positive bat entry and adds one charging column
 * per hour from Init. It then links the column choice p to integer deliveries u per machine and
 * bounds the cumulative deliveries by demand and storage capacity hour by hour. It also caps the
 * work per hour and minimizes the total time needed. The chosen columns, the objective value and
 * whether the status was optimal are kept in fields. The static solve wraps a single run into an
 * AssignmentSolution.
 */
package algorithm.impl.columngeneration.assignment;

import algorithm.impl.columngeneration.ColumnSolution;
import algorithm.impl.columngeneration.Init;
import algorithm.impl.columngeneration.combined.CombinedCoeffColumn;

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
import java.util.Map;
import java.util.stream.Collectors;

public class Assignment {
    private final int numberOfMachines;
    private final int numberOfHours;
    /**
     * Row 0 holds the bat entry and row i+1 holds machine i; column j is the demand accumulated up
     * to and including hour j.
     */
    private final int[][] cumulativeDemands;
    /**
     * Indexed like cumulativeDemands: entry 0 for bat and entry i+1 for machine i.
     */
    private final double[] capacities;
    private final Instance instance;
    /**
     * Must exceed any single delivery u[i][j] so that "u <= M·p" only forbids deliveries when p is
     * 0, and must be at least 1 so the indicator constraint relaxes when p is 0.
     */
    private static final double M = 1e6;
    /**
     * Stays null until a solve call gets past building the model; a failed read of the objective
     * leaves it as an empty list.
     */
    private ArrayList<ResultColumn> resultColumns;
    private double lastObjectiveValue;
    /**
     * Starts false and is only set after a successful objective read, so an empty input or a
     * solver error leaves it at its previous value.
     */
    private boolean feasible;

    public Assignment(Instance instance) {
        this.instance = instance;
        this.numberOfMachines = instance.getMachines().length;
        this.numberOfHours = instance.getHourCount();
        this.cumulativeDemands = Init.getCumulativeDemands(instance);
        this.capacities = Init.getCapacities(instance);
    }

    /**
     * An empty list returns at once without touching any field. On a fresh instance the static
     * solve then reports infeasible, objective 0.0 and null columns.
     */
    public void solve(ArrayList<CombinedCoeffColumn> usedColumns) {
        if (usedColumns.size() == 0) {
            System.out.println("Got empty column list");
            return;
        }

        // Columns whose bat entry is zero or negative are dropped here; only the charging columns
        // appended below can have such entries.
        List<CombinedCoeffColumn> filteredColumns = usedColumns.stream().filter(s -> s.getCombinedColumn().getVector()[0] > 0).collect(Collectors.toList());

        // Zusatzspalten anhängen (falls es Spalten gibt, die nicht durch die optimale Lösung genutzt werden können)
        for (int i = 0; i < instance.getHourCount(); i++)
            filteredColumns.add(Init.getChargingCombinedCoeffColumn(instance, i));

        // Erstelle eine Map, die den Stundenpunkt auf die Liste der Spalten, die diesen Stundenpunkt haben, mappt
        Map<Integer, List<CombinedCoeffColumn>> hourToColumnMap = new HashMap<>();
        for (final CombinedCoeffColumn column : filteredColumns) {
            hourToColumnMap.computeIfAbsent(column.getHour(), k -> new ArrayList<>()).add(column);
        }

        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);
            model.getEnv().set(GRB.IntParam.OutputFlag, 0);

            // Generiere p-Variablen
            final GRBVar[] p = new GRBVar[filteredColumns.size()];
            // Only columns with a positive bat entry become yes/no choices; any appended column
            // whose bat entry is not positive gets a continuous, effectively unbounded multiplier
            // instead.
            for (int i = 0; i < p.length; i++) {
                if (filteredColumns.get(i).getCombinedColumn().getVector()[0] > 0) {
                    p[i] = model.addVar(
                            0,
                            1,
                            0.0,
                            GRB.BINARY,
                            String.format("p[%d]", i));
                } else {
                    p[i] = model.addVar(
                            0,
                            1e100,
                            0.0,
                            GRB.CONTINUOUS,
                            String.format("p[%d]", i));
                }

            }

            // Generiere u-Variablen
            final GRBVar[][] u = new GRBVar[filteredColumns.size()][numberOfMachines];
            // u[i][j] is the whole number of units that column i brings to machine j.
            for (int i = 0; i < u.length; i++)
                for (int j = 0; j < numberOfMachines; j++)
                    u[i][j] = model.addVar(
                            0,
                            1e100,
                            0.0,
                            GRB.INTEGER,
                            String.format("u[%d][%d]", i, j));

            // Bestimme Bewegungsmenge u_bat
            final double[] u_bat = new double[filteredColumns.size()];
            for (int i = 0; i < u_bat.length; i++) {
                u_bat[i] = filteredColumns.get(i).getCombinedColumn().getVector()[0];
            }

            model.update();

            // Setze Zielfunktion
            final GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < filteredColumns.size(); i++) {
                // Columns with a negative bat entry add no time to the objective; columns with an
                // entry of 0 still count.
                if (filteredColumns.get(i).getCombinedColumn().getVector()[0] < 0) continue;
                objective.addTerm(
                        filteredColumns.get(i).getCombinedColumn().getTimeNeeded(),//Zeitdauer des Einsatzes
                        p[i]
                );
            }
            model.setObjective(objective, GRB.MINIMIZE);

            // Beschränke den maximalen Wert und die Summe der u-Variablen
            for (int i = 0; i < u.length; i++)
                for (int j = 0; j < u[i].length; j++) {
                    // A column delivers nothing unless it is chosen.
                    final GRBLinExpr rhs = new GRBLinExpr();
                    rhs.addTerm(M, p[i]);

                    model.addConstr(
                            u[i][j],
                            GRB.LESS_EQUAL,
                            rhs,
                            String.format("u[%d][%d] <= M * p[%d]", i, j, i)
                    );
                }
            for (int i = 0; i < u.length; i++)
                for (int j = 0; j < u[i].length; j++) {
                    final GRBLinExpr lhs = new GRBLinExpr();
                    lhs.addConstant(M);
                    lhs.addTerm(-M, p[i]);
                    lhs.addTerm(1, u[i][j]);
                    // Deliveries may only go to machines the column's indicator marks; an
                    // indicator of 0 forces u to 0.
                    model.addConstr(
                            u[i][j],
                            GRB.LESS_EQUAL,
                            M * filteredColumns.get(i).getCombinedColumn().getVectorIndicator()[j],
                            String.format("u[%d][%d] <= M * u_indikator[%d][%d]", i, j, i, j)
                    );
                    // With p = 1 and an indicator of 1, this reads u >= 1, so a chosen column must
                    // serve every machine it marks. With p = 0 the M term makes it slack.
                    model.addConstr(
                            lhs,
                            GRB.GREATER_EQUAL,
                            filteredColumns.get(i).getCombinedColumn().getVectorIndicator()[j],
                            String.format("M * (1 - p[%d]) + u[%d][%d] >= u_indikator[%d][%d]", i, i, j, i, j)
                    );
                }
            // Per column, the units delivered across all machines may not exceed the global
            // vehicle capacity.
            for (int i = 0; i < u.length; i++) {
                final GRBLinExpr sum = new GRBLinExpr();
                for (int j = 0; j < u[i].length; j++) {
                    sum.addTerm(1, u[i][j]);
                }
                model.addConstr(
                        sum,
                        GRB.LESS_EQUAL,
                        Vehicle.materialCapacityGlobal,
                        String.format("sum(u[%d]) <= C", i)
                );
            }

            // Für jede Maschine und jeden ZP muss die Nachfrage befriedigt werden
            GRBConstr[][] constrsOne = new GRBConstr[numberOfMachines][numberOfHours];
            // Deliveries from columns in hours 0..j must cover machine i's demand accumulated
            // through hour j.
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    final GRBLinExpr lhs = new GRBLinExpr();
                    for (int k = 0; k < filteredColumns.size(); k++) {
                        CombinedCoeffColumn column = filteredColumns.get(k);
                        if (column.getHour() <= j) {
                            lhs.addTerm(1, u[k][i]);
                        }
                    }

                    constrsOne[i][j] = model.addConstr(
                            lhs,
                            GRB.GREATER_EQUAL,
                            cumulativeDemands[i + 1][j],
                            String.format("Constraint ONE [%d] [%d]", i, j)
                    );
                }
            }

            //Bat bewegen mit negativen Koeffizienten
            GRBConstr[] constrsOne_bat = new GRBConstr[numberOfHours];
            // Each column counts u_bat·p toward the bat demand; appended columns with negative
            // u_bat lower the running total.
            for (int j = 0; j < numberOfHours; j++) {
                final GRBLinExpr lhs = new GRBLinExpr();
                for (int k = 0; k < filteredColumns.size(); k++) {
                    CombinedCoeffColumn column = filteredColumns.get(k);
                    if (column.getHour() <= j) {
                        lhs.addTerm(u_bat[k], p[k]);
                    }
                }

                constrsOne_bat[j] = model.addConstr(
                        lhs,
                        GRB.GREATER_EQUAL,
                        cumulativeDemands[0][j],
                        String.format("Constraint ONE_bat [%d]", j)
                );
            }

            // Für jede Maschine und jeden ZP muss der MM-Lagerbestand ok sein
            GRBConstr[][] constrsTwo = new GRBConstr[numberOfMachines][numberOfHours];
            // Equivalent to total deliveries through hour j <= demand consumed before hour j +
            // capacity. With capacity 100 and 40 units consumed through hour 2, at most 140 may
            // have arrived by hour 3.
            for (int i = 0; i < numberOfMachines; i++) {
                for (int j = 0; j < numberOfHours; j++) {
                    final GRBLinExpr lhs = new GRBLinExpr();
                    for (int k = 0; k < filteredColumns.size(); k++) {
                        CombinedCoeffColumn column = filteredColumns.get(k);
                        if (column.getHour() <= j) {
                            lhs.addTerm(-1, u[k][i]);
                        }
                    }
                    // At hour 0 nothing has been consumed yet, so the bound is the capacity alone.
                    int cumulativeDemand = 0;
                    if (j != 0)
                        cumulativeDemand = cumulativeDemands[i + 1][j - 1];

                    constrsTwo[i][j] = model.addConstr(
                            lhs,
                            GRB.GREATER_EQUAL,
                            -cumulativeDemand - capacities[i + 1],
                            String.format("Constraint ONE [%d] [%d]", i, j)
                    );
                }
            }

            //Bat bewegen mit negativen Koeffizienten
            GRBConstr[] constrsTwo_bat = new GRBConstr[numberOfHours];
            // Unlike the machines, the running bat total is capped by capacities[0] alone, with no
            // consumed demand added.
            for (int j = 0; j < numberOfHours; j++) {
                final GRBLinExpr lhs = new GRBLinExpr();
                for (int k = 0; k < filteredColumns.size(); k++) {
                    CombinedCoeffColumn column = filteredColumns.get(k);
                    if (column.getHour() <= j) {
                        lhs.addTerm(-u_bat[k], p[k]);
                    }
                }

                constrsTwo_bat[j] = model.addConstr(
                        lhs,
                        GRB.GREATER_EQUAL,
                        -capacities[0],
                        String.format("Constraint ONE_bat [%d]", j)
                );
            }

            // Pro ZP darf nur ein Einsatz aktiv sein
            GRBConstr[] constrsThree = new GRBConstr[numberOfHours];
            // Equivalent to the time needed by the columns chosen for hour i summing to at most
            // 3600.
            for (int i = 0; i < numberOfHours; i++) {
                final GRBLinExpr lhs = new GRBLinExpr();
                for (int k = 0; k < filteredColumns.size(); k++) {
                    CombinedCoeffColumn column = filteredColumns.get(k);
                    if (column.getHour() == i) {
                        lhs.addTerm(
                                -column.getCombinedColumn().getTimeNeeded(), // Eine Stunde neuer Einsatz bedeutet eine Stunde weniger zum Beladen
                                p[k]
                        );
                    }
                }

                constrsThree[i] = model.addConstr(
                        lhs,
                        GRB.GREATER_EQUAL,
                        -3600,
                        String.format("Constraint THREE [%d]", i)
                );
            }

            // Auswahl optimieren
            model.optimize();

            // The list is reset before ObjVal is read, so if that read throws, callers see an
            // empty list rather than the results of an earlier run.
            resultColumns = new ArrayList<>();
            lastObjectiveValue = model.get(GRB.DoubleAttr.ObjVal);

            // Any status other than OPTIMAL, such as a stop with only an incumbent, reports
            // infeasible even though ObjVal was read.
            feasible = model.get(GRB.IntAttr.Status) == GRB.OPTIMAL;

            for (int i = 0; i < filteredColumns.size(); i++) {
                // Any p above the tolerance is reported, including fractional values of appended
                // columns; the stored bat entry is u_bat scaled by p, as the model counts it.
                if (p[i].get(GRB.DoubleAttr.X) > 1e-6) {
                    // Same layout as the capacities: index 0 for bat, index j+1 for machine j.
                    double[] suppliedMaterial = new double[numberOfMachines + 1];
                    suppliedMaterial[0] = u_bat[i] * p[i].get(GRB.DoubleAttr.X);
                    for (int j = 0; j < numberOfMachines; j++) suppliedMaterial[j + 1] = u[i][j].get(GRB.DoubleAttr.X);
                    resultColumns.add(new ResultColumn(
                            filteredColumns.get(i).getCombinedColumn().getTimeNeeded(),
                            suppliedMaterial,
                            filteredColumns.get(i).getHour()
                    ));
                }
            }

            // The debug dump lists every column, chosen or not, and shows the unscaled u_bat,
            // unlike the stored result columns.
            System.out.println("\nASSIGNMENT");
            for (int i = 0; i < filteredColumns.size(); i++) {
                double[] suppliedMaterial = new double[numberOfMachines + 1];
                suppliedMaterial[0] = u_bat[i];
                System.out.println("Coeff: " + p[i].get(GRB.DoubleAttr.X));
                System.out.println("Period: " + filteredColumns.get(i).getHour());
                for (int j = 0; j < numberOfMachines; j++) suppliedMaterial[j + 1] = u[i][j].get(GRB.DoubleAttr.X);
                System.out.println(Arrays.toString(suppliedMaterial));
            }
            System.out.println("ASSIGNMENT\n");

            model.dispose();
            environment.dispose();
        } catch (GRBException e) {
            System.out.println(e.getMessage());
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
        }
    }

    public ArrayList<ResultColumn> getResultColumns() {
        return resultColumns;
    }

    public double getLastObjectiveValue() {
        return lastObjectiveValue;
    }

    public boolean isFeasible() {
        return feasible;
    }

    /**
     * Runs one solve on a new Assignment and packages its three results; the objective is read
     * from the field directly.
     */
    public static AssignmentSolution solve(Instance instance, ColumnSolution columnSolution) {
        Assignment assignment = new Assignment(instance);
        assignment.solve(columnSolution.getColumns());
        return new AssignmentSolution(assignment.isFeasible(), assignment.lastObjectiveValue, assignment.getResultColumns());
    }
}
