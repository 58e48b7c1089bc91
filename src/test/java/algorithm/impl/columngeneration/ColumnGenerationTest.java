/*
 * Checks column-generation pieces on one machine in one hour, where the numbers can be worked by
 * hand. Both pricing problems must include the battery dual and agree on the same value. A master
 * whose columns cannot meet the demand must report no solution and end the combined iteration as
 * infeasible. The assignment step must add exactly the part of a charge that the chosen rides
 * need.
 */
package algorithm.impl.columngeneration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import algorithm.impl.columngeneration.assignment.Assignment;
import algorithm.impl.columngeneration.assignment.AssignmentSolution;
import algorithm.impl.columngeneration.assignment.ResultColumn;
import algorithm.impl.columngeneration.combined.CombinedCoeffColumn;
import algorithm.impl.columngeneration.combined.CombinedColumn;
import algorithm.impl.columngeneration.combined.CombinedPricingProblem;
import algorithm.impl.columngeneration.combined.CombinedPrimal;
import algorithm.impl.columngeneration.combined.CombinedShadowPrices;

import instance.Instance;
import instance.Machine;
import instance.TestInstances;
import instance.Vertex;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ColumnGenerationTest {

    /**
     * One hour, one machine 10 away with capacity 10 and the given demand, vehicle capacity 5.
     */
    private static Instance oneMachine(int demand, double batteryCapacity) {
        Machine machine = new Machine(1, 10, 0, 10, new int[]{demand});
        return TestInstances.build(new Vertex(0, 0, 0), new Machine[]{machine}, 1, 5, batteryCapacity, 1);
    }

    /**
     * Two rides of 1575 s using 22.5 of the battery each, both needed for the demand.
     */
    private static List<CombinedColumn> twoRides() {
        // Two equal columns, each supplying 5 toward a demand that the one-machine instances can
        // set to 10; with a vehicle capacity of 5 no single ride can carry more.
        return List.of(new CombinedColumn(1575, new double[]{22.5, 5}, new int[]{1}),
                new CombinedColumn(1575, new double[]{22.5, 5}, new int[]{1}));
    }

    @Test
    void pricingCountsTheBatteryDual() {
        Instance instance = oneMachine(5, 100);
        // The tour of 20 s brings 5 units at 10 each and uses 20 / 9 of the battery at 9 each.
        double[][] psi = {{9}, {10}};
        double[][] pi = {{0}, {0}};

        PricingProblem pricingProblem = new PricingProblem(instance);
        pricingProblem.solve(new ShadowPrices(psi, pi, new double[]{0}, new double[]{0}), 0);
        // Both pricing problems must reach this same value from the same prices, so a change in
        // how either one counts the battery term shows up here.
        assertEquals(50 - 20 + 20, pricingProblem.getObjective(), 1e-6);

        CombinedPricingProblem combinedPricingProblem = new CombinedPricingProblem(instance);
        // The combined prices take one more array, 2 by 1 and all zero here, so only psi and pi
        // affect the value.
        combinedPricingProblem.solve(new CombinedShadowPrices(psi, pi, new double[]{0}, new double[2][1]), 0);
        assertEquals(50 - 20 + 20, combinedPricingProblem.getObjective(), 1e-6);
    }

    @Test
    void aMasterWithoutSolutionIsInfeasibleAndEndsTheIteration() {
        // A battery of 30 is less than the 45 the two rides use, so the charging column is needed.
        Instance instance = oneMachine(10, 30);
        CombinedColumn charging = Init.getChargingCombinedCoeffColumn(instance, 0).getCombinedColumn();
        List<CombinedColumn> columns = new ArrayList<>(twoRides());
        columns.add(charging);

        CombinedPrimal primal = new CombinedPrimal(instance);
        primal.solve(columns);
        assertTrue(primal.isFeasible());
        // Charging alone carries no material and cannot meet a demand of 10, so solve returns null
        // and the master reports itself infeasible.
        assertNull(primal.solve(List.of(charging)));
        assertFalse(primal.isFeasible());

        // The iteration returns an infeasible ColumnSolution rather than throwing, which is what
        // Main checks for.
        ColumnSolution solution = CombinedPrimal.primalPricingIteration(instance, new ArrayList<>(List.of(charging)));
        assertFalse(solution.isFeasible());
    }

    @Test
    void assignmentReportsTheChargeItsModelUses() {
        Instance instance = oneMachine(10, 30);
        ArrayList<CombinedCoeffColumn> used = new ArrayList<>();
        for (CombinedColumn ride : twoRides()) {
            // Each ride is used once, in hour 0.
            used.add(new CombinedCoeffColumn(1, ride, 0));
        }

        // 45 used of a battery of 30 needs half a charge, and the 450 s left in the hour allow
        // no more.
        AssignmentSolution solution = Assignment.solve(instance, new ColumnSolution(true, 3150, used));
        assertTrue(solution.isFeasible());
        // The objective is the 3150 the ColumnSolution was given, twice the 1575 s of one ride.
        assertEquals(3150, solution.getObjectiveValue(), 1e-6);
        List<ResultColumn> charges = solution.getColumns().stream()
                .filter(column -> column.getVector()[0] < 0).toList();
        assertEquals(1, charges.size());
        // Starting full at 30 and using 45 leaves 15 to recharge, half of a full charge column's
        // -30.
        assertEquals(-15, charges.get(0).getVector()[0], 1e-6);
    }
}
