/*
 * Builds two random routing instances and solves them as mixed-integer programs with Gurobi,
 * printing the results to standard output. tspTest asks for a cheapest closed tour through every
 * node, and opTest asks for a closed tour from node 0 that collects the most node scores within a
 * travel budget. Both draw off-diagonal arc costs uniformly from [10, 50) with an unseeded Random,
 * so each run gets a new instance. Both use binary arc variables x, continuous visit times s and
 * big-M sequencing constraints that keep a selected tour from splitting into cycles that avoid
 * node 0. Each method creates and disposes its own environment and model, and no state is shared
 * between them.
 */
package algorithm.impl.columngeneration;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import java.util.Arrays;
import java.util.Random;

public class Test {

    /**
     * With n = 1 there are no off-diagonal arcs, so the in-flow expression of node 0 is empty and
     * cannot equal 1; the model is infeasible and reading ObjVal lands in the catch block.
     */
    public static void tspTest(int n) {
        final double[][] matrix = new double[n][n];
        final Random r = new Random();
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
                if (i != j) {
                    // Each ordered pair gets its own draw, so matrix[i][j] and matrix[j][i]
                    // generally differ and the instance is asymmetric.
                    double randomValue = 10 + 40 * r.nextDouble();
                    matrix[i][j] = randomValue;
                } else matrix[i][j] = 0;

        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);

            // When x[i][j] is 0 the sequencing constraint must not bind; a tour can be timed with
            // s values below 50·n, so M = 1e6 leaves it slack as long as 50·n + 50 stays under
            // 1e6.
            final double M = 1e6;

            // Add binary decision variables x
            final GRBVar[][] x = new GRBVar[n][n];
            // x[i][j] = 1 selects the arc from i to j; diagonal variables exist but enter no flow
            // constraint and cost 0.
            for (int i = 0; i < n; i++)
                for (int j = 0; j < n; j++)
                    x[i][j] = model.addVar(
                            0,
                            1,
                            0.0,
                            GRB.BINARY,
                            String.format("x[%d][%d]", i, j));

            // Add decision variables for tour sequences
            final GRBVar[] s = new GRBVar[n];
            // s[i] acts as the arrival time at node i along the tour; the 1e100 upper bound leaves
            // it effectively unbounded.
            for (int i = 0; i < n; i++)
                s[i] = model.addVar(
                        0,
                        1e100,
                        0.0,
                        GRB.CONTINUOUS,
                        String.format("s[%d]", i));

            // Add cumulative flow through node
            final GRBLinExpr[] y_in = new GRBLinExpr[n];
            // y_in[i] sums the arcs entering i and y_out[i] the arcs leaving it, both without the
            // self-loop x[i][i].
            for (int i = 0; i < n; i++) {
                y_in[i] = new GRBLinExpr();
                for (int j = 0; j < n; j++)
                    if (i != j) y_in[i].addTerm(1.0, x[j][i]);
            }
            final GRBLinExpr[] y_out = new GRBLinExpr[n];
            for (int i = 0; i < n; i++) {
                y_out[i] = new GRBLinExpr();
                for (int j = 0; j < n; j++)
                    if (i != j) y_out[i].addTerm(1.0, x[i][j]);
            }

            // Add objective function
            final GRBLinExpr objective = new GRBLinExpr();
            for (int i = 0; i < n; i++)
                for (int j = 0; j < n; j++)
                    objective.addTerm(matrix[i][j], x[i][j]);
            model.setObjective(objective, GRB.MINIMIZE);

            // Add node-flow constraints
            for (int i = 0; i < n; i++) {
                // One arc in and one arc out per node makes the chosen arcs a set of disjoint
                // cycles covering all nodes; the sequencing constraints below leave only the
                // single cycle through node 0.
                model.addConstr(
                        y_in[i],
                        GRB.EQUAL,
                        1,
                        String.format("y_in[%d] = 1", i));
                model.addConstr(y_out[i],
                        GRB.EQUAL,
                        1,
                        String.format("y_out[%d] = 1", i));
            }

            // Add tour-sequence constraints
            for (int i = 0; i < n; i++)
                for (int j = 1; j < n; j++)
                    if (i != j) {
                        // The pair encodes s[i] - s[j] + c[i][j] <= M·(1 - x[i][j]); with x = 1
                        // and c = 30, s[i] = 0 forces s[j] >= 30. j starts at 1 so arcs back into
                        // node 0 are exempt, otherwise the closing arc of the tour would need s[0]
                        // > s[0]. A cycle 1→2→1 would need s[2] >= s[1] + c and s[1] >= s[2] + c,
                        // which positive costs rule out.
                        final GRBLinExpr lhs = new GRBLinExpr();
                        lhs.addTerm(1, s[i]);
                        lhs.addTerm(-1, s[j]);
                        lhs.addConstant(matrix[i][j]);

                        final GRBLinExpr rhs = new GRBLinExpr();
                        rhs.addConstant(M);
                        rhs.addTerm(-M, x[i][j]);

                        model.addConstr(
                                lhs,
                                GRB.LESS_EQUAL,
                                rhs,
                                String.format("tour [%d][%d]", i, j)
                        );
                    }
            // Anchors the time scale at node 0, from which all other s values are measured.
            model.addConstr(
                    s[0], GRB.EQUAL, 0, "s[0] = 0");

            // Compute optimal solution
            model.optimize();

            // If the model has no solution, reading ObjVal throws a GRBException, which the catch
            // block prints before disposing.
            System.out.println("Objective: " + model.get(GRB.DoubleAttr.ObjVal));

            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    // Diagonal entries carry no meaning here, since self-loops are unconstrained
                    // and free.
                    System.out.print(x[i][j].get(GRB.DoubleAttr.X) + " ");
                }
                System.out.println("");
            }

            // The model is disposed before the environment it was created in.
            model.dispose();
            environment.dispose();
        } catch (GRBException e) {
            System.out.println(e.getMessage());
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
        }
    }

    /**
     * Node 0 is the start and end of the tour and earns no score. Travel is capped at 80 while
     * each arc costs at least 10, so a tour has at most eight arcs. Visiting node k alone costs
     * c[0][k] + c[k][0], which lies between 20 and 100, so some instances admit few or no tours.
     */
    public static void opTest(int n) {
        final double[][] matrix = new double[n][n];
        final Random r = new Random();
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
                if (i != j) {
                    double randomValue = 10 + 40 * r.nextDouble();
                    matrix[i][j] = randomValue;
                } else matrix[i][j] = 0;

        // score[0] keeps its default of 0; every other node gets a score in [10, 50).
        final double[] score = new double[n];
        for (int i = 1; i < n; i++)
            score[i] = (10 + 40 * r.nextDouble());

        final double limit = 80;

        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);

            final double M = 1e6;

            // Add binary decision variables x
            final GRBVar[][] x = new GRBVar[n][n];
            for (int i = 0; i < n; i++)
                for (int j = 0; j < n; j++)
                    x[i][j] = model.addVar(
                            0,
                            1,
                            0.0,
                            GRB.BINARY,
                            String.format("x[%d][%d]", i, j));

            // Add decision variables for tour sequences
            final GRBVar[] s = new GRBVar[n];
            for (int i = 0; i < n; i++)
                s[i] = model.addVar(
                        0,
                        1e100,
                        0.0,
                        GRB.CONTINUOUS,
                        String.format("s[%d]", i));

            // Add cumulative flow through node
            final GRBLinExpr[] y_in = new GRBLinExpr[n];
            for (int i = 0; i < n; i++) {
                y_in[i] = new GRBLinExpr();
                for (int j = 0; j < n; j++)
                    if (i != j) y_in[i].addTerm(1.0, x[j][i]);
            }
            final GRBLinExpr[] y_out = new GRBLinExpr[n];
            for (int i = 0; i < n; i++) {
                y_out[i] = new GRBLinExpr();
                for (int j = 0; j < n; j++)
                    if (i != j) y_out[i].addTerm(1.0, x[i][j]);
            }

            // Add objective function
            final GRBLinExpr objective = new GRBLinExpr();
            // A node earns its score through the one arc it leaves by, so each visited node is
            // counted exactly once and unvisited nodes add nothing.
            for (int i = 0; i < n; i++)
                for (int j = 0; j < n; j++)
                    if (i != j) // useless but should prevent loops
                        objective.addTerm(score[i], x[i][j]);
            model.setObjective(objective, GRB.MAXIMIZE);

            // Add node-flow constraints
            model.addConstr(
                    y_in[0],
                    GRB.EQUAL,
                    1,
                    String.format("y_in[%d] = 1", 0));
            // Node 0 is forced onto the tour with exactly one arc in and one arc out.
            model.addConstr(
                    y_out[0],
                    GRB.EQUAL,
                    1,
                    String.format("y_out[%d] = 1", 0));

            // Every other node has either no arcs (skipped) or one arc in and one out (visited
            // once).
            for (int i = 1; i < n; i++) {
                model.addConstr(
                        y_in[i],
                        GRB.EQUAL,
                        y_out[i],
                        String.format("y_in[%d] = 1", i));
                model.addConstr(
                        y_in[i],
                        GRB.LESS_EQUAL,
                        1,
                        String.format("y_out[%d] = 1", i));
            }

            // Add tour-sequence constraints
            for (int i = 0; i < n; i++)
                for (int j = 1; j < n; j++)
                    if (i != j) {
                        // For unvisited nodes all their x values are 0, so these constraints go
                        // slack and their s values are free.
                        final GRBLinExpr lhs = new GRBLinExpr();
                        lhs.addTerm(1, s[i]);
                        lhs.addTerm(-1, s[j]);
                        lhs.addConstant(matrix[i][j]);

                        final GRBLinExpr rhs = new GRBLinExpr();
                        rhs.addConstant(M);
                        rhs.addTerm(-M, x[i][j]);

                        model.addConstr(
                                lhs,
                                GRB.LESS_EQUAL,
                                rhs,
                                String.format("tour [%d][%d]", i, j)
                        );
                    }
            model.addConstr(
                    s[0], GRB.EQUAL, 0, "s[0] = 0");

            // Add time-limit constraints
            final GRBLinExpr lhs = new GRBLinExpr();
            // Self-loop terms have cost 0, so lhs measures only real travel.
            for (int i = 0; i < n; i++)
                for (int j = 0; j < n; j++)
                    lhs.addTerm(matrix[i][j], x[i][j]);
            model.addConstr(lhs, GRB.LESS_EQUAL, limit, "limit");

            // Compute optimal solution
            model.optimize();

            System.out.println("Objective: " + model.get(GRB.DoubleAttr.ObjVal));
            // getValue evaluates lhs at the solution just found, showing how much of the budget
            // the tour used.
            System.out.println("Time: " + lhs.getValue() + ", Limit: " + limit);
            System.out.println("Scores: " + Arrays.toString(score));

            // Walks the tour from the depot along the first arc with x > 0.5, which tolerates
            // binaries reported slightly off 0 or 1. Self-loops cost nothing and are in no
            // constraint, so they are skipped.
            int q = 0;
            // The walk relies on node 0 and every visited node having exactly one outgoing
            // non-loop arc. The sequencing constraints rule out any cycle that avoids node 0, so
            // following arcs returns to 0. Since score[0] = 0, a printed walk such as "0 3 5 "
            // yields a scoreSum equal to ObjVal up to solver tolerance.
            double scoreSum = 0;
            String visited = "";
            do {
                visited = visited + q + " "; // just used for display
                scoreSum += score[q];

                for (int i = 0; i < n; i++) {
                    if (i != q && x[q][i].get(GRB.DoubleAttr.X) > 0.5) {
                        q = i;
                        break;
                    }
                }
            } while (q != 0);

            System.out.println("Visited: " + visited);
            System.out.println("Visited score: " + scoreSum);

            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    // Math.abs prints a reported -0.0 as 0.0.
                    System.out.print(Math.abs(x[i][j].get(GRB.DoubleAttr.X)) + " ");
                }
                System.out.println("");
            }

            model.dispose();
            environment.dispose();
        } catch (GRBException e) {
            System.out.println(e.getMessage());
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
        }
    }
}
