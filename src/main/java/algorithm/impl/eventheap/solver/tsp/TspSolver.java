/*
 * Finds a shortest round trip through a station and a list of machines by solving a Gurobi integer
 * program. Index 0 of the distance matrix and of every tour stands for the station, and index k
 * stands for subsetList.get(k - 1). solve builds one binary variable per undirected edge plus
 * degree-2 constraints, and TspCallback calls getSubtour on each candidate solution to add lazy
 * cuts while its shortest cycle misses some vertex. getTour maps the indices stored by solve back
 * to vertices, so it gives null until solve has found a tour.
 */
package algorithm.impl.eventheap.solver.tsp;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import instance.Machine;
import instance.Vertex;

import java.util.Arrays;
import java.util.List;

/**
 * Callback version of TSP solver using gurobi.
 */
public class TspSolver {
    private final Vertex station;
    private final List<Machine> subsetList;

    /**
     * Indices of the last tour found by solve, with the first vertex not repeated at the end; null
     * until one is found.
     */
    private int[] tour;

    public TspSolver(Vertex station, List<Machine> subsetList) {
        this.station = station;
        this.subsetList = subsetList;
    }

    /**
     * Builds a symmetric matrix by computing the lower triangle and mirroring it, then prints each
     * row to standard output.
     */
    private double[][] getDistanceMatrix() {
        int dim = 1 + subsetList.size();
        double[][] matrix = new double[dim][dim];

        matrix[0][0] = station.getDistanceTo(station);

        // Fill distances from station to all other machines
        for (int j = 1; j < dim; j++) {
            matrix[0][j] = station.getDistanceTo(subsetList.get(j - 1));
            matrix[j][0] = matrix[0][j];
        }

        // Fill distances from each machine to all other machines
        for (int i = 1; i < dim; i++) {
            // j runs up to i so each machine pair is computed once, the diagonal included.
            for (int j = 1; j <= i; j++) {
                matrix[i][j] =  subsetList.get(i - 1).getDistanceTo(subsetList.get(j - 1));
                matrix[j][i] = matrix[i][j];
            }
        }

        for (int i = 0; i < matrix.length; i++) {
            System.out.println(Arrays.toString(matrix[i]));
        }
        return matrix;
    }

    // Find shortest subtour by following the selected edges
    public static int[] getSubtour(double[][] vars) {
        boolean[] visited = new boolean[vars.length];
        // Cycles are written one after another into this array; each vertex is visited once, so
        // they fit exactly.
        int[] tour = new int[vars.length];

        int resultLength = Integer.MAX_VALUE;
        int resultStart = 0;

        for (int start = 0; start < vars.length; ) {
            // Find next subtour
            int currentVertex;
            for (currentVertex = 0; currentVertex < vars.length; currentVertex++) {
                if (!visited[currentVertex]) {
                    break;
                }
            }

            // There can be no more subtours if no unvisited vertices
            if (currentVertex >= vars.length) {
                break;
            }

            // Go until we come back to the starting vertex
            int currentLength = 0;
            while( true ) {
                tour[start+currentLength] = currentVertex;
                currentLength++;
                visited[currentVertex] = true;

                int nextVertex;
                for (nextVertex = 0; nextVertex < vars.length; nextVertex++) {
                    // Values above 0.5 count as selected, which tolerates small solver rounding of
                    // binary values.
                    if (vars[currentVertex][nextVertex] > 0.5 && !visited[nextVertex]) {
                        currentVertex = nextVertex;
                        break;
                    }
                }

                // We came back to the starting vertex
                if (nextVertex == vars.length) {
                    // Update smallest length tour
                    if (currentLength < resultLength) {
                        resultLength = currentLength;
                        resultStart = start;
                    }

                    // Move to the next subtour
                    start += currentLength;
                    break;
                }
            }
        }

        int[] resultTour = new int[resultLength];
        for (int nextVertex = 0; nextVertex < resultLength; nextVertex++) {
            resultTour[nextVertex] = tour[resultStart + nextVertex];
        }
        return resultTour;
    }

    public int[] solve() {

        // subsetList may have not be feasible, i.e has only one machine
        if (subsetList.size() == 1) {
            // With only two vertices the degree-2 model has no solution, since each vertex has a
            // single edge variable, so station then machine is returned without the solver.
            tour = new int[]{0, 1};
            return tour;
        }

        double[][] matrix = getDistanceMatrix();

        int dim = matrix.length;

        GRBEnv environment = null;
        GRBModel model = null;
        try {
            environment = new GRBEnv();
            model = new GRBModel(environment);

            // Must set LazyConstraints parameter when using lazy constraints
            model.getEnv().set(GRB.IntParam.OutputFlag, 0);
            model.set(GRB.IntParam.LazyConstraints, 1);

            // Create variables
            GRBVar[][] variables = new GRBVar[dim][dim];

            // Add binary variables for each edge, add obj coef distance
            for (int i = 0; i < dim; i++) {
                for (int j = 0; j <= i; j++) {
                    // The diagonal gets upper bound 0 to forbid self-loops, and one variable is
                    // stored in both [i][j] and [j][i] so each edge adds its distance to the
                    // objective once.
                    variables[i][j] = model.addVar(0.0, i != j ? 1.0 : 0.0, matrix[i][j], GRB.BINARY, String.format("var[%d][%d]", i, j));
                    variables[j][i] = variables[i][j];
                }
            }

            // Add degree constraint for each vertex
            for (int i = 0; i < dim; i++) {
                GRBLinExpr rowSum = new GRBLinExpr();
                for (int j = 0; j < dim; j++) {
                    rowSum.addTerm(1.0, variables[i][j]);
                }
                // Every vertex must touch exactly two distinct edges.
                model.addConstr(rowSum, GRB.EQUAL, 2.0, String.format("rowSumConstr[%d]", i));
            }

            // The callback reads these same shared variables to add subtour cuts during
            // optimization.
            model.setCallback(new TspCallback(variables));

            model.optimize();

            // Without a solution the field keeps its earlier value.
            if (model.get(GRB.IntAttr.SolCount) > 0) {
                this.tour = getSubtour(model.get(GRB.DoubleAttr.X, variables));
            }

            // The model is disposed before the environment it was created in.
            model.dispose();
            environment.dispose();
        } catch (GRBException e) {
            System.out.println(e.getMessage());
            // On failure the message is printed and null-guarded cleanup runs; the exception is
            // not rethrown, so the field is returned as it stands.
            if (model != null) model.dispose();
            if (environment != null) environment.dispose();
        }

        return this.tour;
    }

    /**
     * Same index mapping as the matrix: 0 is the station, otherwise the machine at i - 1.
     */
    private double getDistance(int i, int j) {
        Vertex vertexOne = i == 0 ? station : subsetList.get(i-1);
        Vertex vertexTwo = j == 0 ? station : subsetList.get(j-1);
        return vertexOne.getDistanceTo(vertexTwo);
    }

    /**
     * Converts the stored indices to vertices, the station for index 0.
     */
    public Vertex[] getTour() {
        if (tour == null) {
            return null;
        }
        Vertex[] tourList = new Vertex[tour.length];
        for (int i = 0; i < tour.length; i++) {
            tourList[i] = tour[i] == 0 ? station : subsetList.get(tour[i] - 1);
        }
        return tourList;
    }

    public Vertex getStation() {
        return station;
    }

    public List<Machine> getSubsetList() {
        return subsetList;
    }
}
