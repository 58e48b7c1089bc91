package algorithm.impl.eventheap.solver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import algorithm.impl.eventheap.solver.ilp.IlpSolver;
import algorithm.impl.eventheap.solver.tsp.TspSolver;

import instance.Machine;
import instance.TestInstances;
import instance.Vertex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SolverTest {

    @Test
    void ilpSolverChoosesWithinTheVehicleCapacityAndFeedbackRulesTheChoiceOut() {
        Machine a = new Machine(1, 10, 0, 5, new int[]{4});
        Machine b = new Machine(2, 20, 0, 5, new int[]{3});
        Machine c = new Machine(3, 30, 0, 5, new int[]{2});
        TestInstances.build(new Vertex(0, 0, 0), new Machine[]{a, b, c}, 1, 6, 100, 1);
        IlpSolver solver = new IlpSolver(List.of(a, b, c), 0);
        // Feedback before any solution has nothing to rule out.
        solver.receiveFeedback();

        // Only a and c fill the load of 6 exactly with their needs and no machine over its demand.
        Map<Machine, Integer> hint = new HashMap<>();
        assertEquals(List.of(a, c), solver.solve(hint, '='));
        assertEquals(Map.of(a, 4, c, 2), hint);

        solver.receiveFeedback();
        Map<Machine, Integer> next = new HashMap<>();
        assertEquals(List.of(b, c), solver.solve(next, '='));
        assertEquals(6, next.get(b) + next.get(c));
    }

    @Test
    void ilpSolverSendsAFullLoadToTheFirstMachineWhenEvenTheSmallestNeedExceedsIt() {
        Machine d = new Machine(1, 10, 0, 10, new int[]{9});
        Machine e = new Machine(2, 20, 0, 10, new int[]{8});
        TestInstances.build(new Vertex(0, 0, 0), new Machine[]{d, e}, 1, 6, 100, 1);

        Map<Machine, Integer> hint = new HashMap<>();
        assertEquals(List.of(d), new IlpSolver(List.of(d, e), 0).solve(hint, '='));
        assertEquals(Map.of(d, 6), hint);
    }

    @Test
    void tspSolverFindsTheShortestTourAcrossTwoClusters() {
        Vertex station = new Vertex(0, 0, 0);
        Machine[] machines = {
                new Machine(1, 1, 0, 5, new int[]{1}),
                new Machine(2, 0, 1, 5, new int[]{1}),
                new Machine(3, 100, 0, 5, new int[]{1}),
                new Machine(4, 101, 0, 5, new int[]{1}),
                new Machine(5, 100, 1, 5, new int[]{1})
        };
        TestInstances.build(station, machines, 1, 5, 100, 1);
        TspSolver solver = new TspSolver(station, List.of(machines));
        solver.solve();

        Vertex[] tour = solver.getTour();
        assertSame(station, tour[0]);
        assertEquals(6, new HashSet<>(List.of(tour)).size());
        double length = 0;
        for (int i = 0; i < tour.length; i++) {
            length += tour[i].getDistanceTo(tour[(i + 1) % tour.length]);
        }
        // Degree constraints alone give two triangles of length 4 each; the cuts join them.
        assertEquals(204, length, 1e-9);
    }

    @Test
    void getSubtourReturnsTheShortestCycle() {
        double[][] edges = new double[5][5];
        int[][] selected = {{0, 3}, {3, 1}, {1, 0}, {2, 4}};
        for (int[] edge : selected) {
            edges[edge[0]][edge[1]] = 1;
            edges[edge[1]][edge[0]] = 1;
        }
        assertArrayEquals(new int[]{2, 4}, TspSolver.getSubtour(edges));

        edges[2][4] = 0.2;
        edges[4][2] = 0.2;
        assertEquals(1, TspSolver.getSubtour(edges).length);
    }
}
