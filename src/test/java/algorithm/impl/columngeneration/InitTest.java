/*
 * Checks Init's shared layout on TestInstances.small(1) and on a hand-built instance: cumulative
 * demands and capacities with the battery at index 0, the charging columns and their wrapper, and
 * where a seed column puts a ride's material and indicators. A last test checks that
 * Primal.verifyResult turns down a choice of columns that would overfill a machine or the battery.
 */
package algorithm.impl.columngeneration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import algorithm.Solution;
import algorithm.impl.columngeneration.combined.CombinedCoeffColumn;
import algorithm.impl.columngeneration.combined.CombinedColumn;
import algorithm.impl.eventheap.result.EventType;
import algorithm.impl.eventheap.result.impl.Riding;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBModel;
import gurobi.GRBVar;

import instance.Instance;
import instance.Machine;
import instance.TestInstances;
import instance.Vertex;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class InitTest {

    @Test
    void cumulativeDemandsAndCapacitiesPutTheBatteryAtIndexZero() {
        Instance instance = TestInstances.small(1);
        int[][] cumulativeDemands = Init.getCumulativeDemands(instance);
        // Five machines plus the battery row give six rows.
        assertEquals(6, cumulativeDemands.length);
        assertArrayEquals(new int[]{0, 0, 0}, cumulativeDemands[0]);
        // The running sums 2, 6 and 10 mean machine 0 needs 2, 4 and 4 in the three hours.
        assertArrayEquals(new int[]{2, 6, 10}, cumulativeDemands[1]);
        assertArrayEquals(new int[]{5, 7, 10}, cumulativeDemands[5]);
        // Battery capacity 100 first, then each machine's capacity of 5.
        assertArrayEquals(new double[]{100, 5, 5, 5, 5, 5}, Init.getCapacities(instance));
    }

    @Test
    void chargingColumnsGiveOneFullChargeAndNoMaterial() {
        Instance instance = TestInstances.small(1);
        // Default charge rate: a full battery charges in 900 s.
        Column charging = Init.getChargingColumn(instance);
        assertEquals(900, charging.getTimeNeeded(), 1e-9);
        assertArrayEquals(new double[]{-100, 0, 0, 0, 0, 0}, charging.getVector());

        CombinedCoeffColumn combined = Init.getChargingCombinedCoeffColumn(instance, 2);
        assertEquals(2, combined.getHour());
        assertEquals(900, combined.getCombinedColumn().getTimeNeeded(), 1e-9);
        assertArrayEquals(charging.getVector(), combined.getCombinedColumn().getVector());
        // The wrapper keeps the hour it was given and has no machine marked.
        assertArrayEquals(new int[5], combined.getCombinedColumn().getVectorIndicator());
    }

    @Test
    void seedColumnsPlaceEachRideAtItsMachinesAndEndWithCharging() {
        Instance instance = TestInstances.small(1);
        Machine[] machines = instance.getMachines();
        Solution solution = new Solution();
        // One ride of 50 s using 5.5 of the battery, supplying 3 to machines[1] and 1 to
        // machines[3].
        solution.addRidingEntry(new Riding(EventType.VEHICLE_DISPATCHED, 0, 50,
                new Vertex[]{instance.getStation(), machines[1], machines[3]},
                Map.of(machines[1], 3, machines[3], 1), 50, 5.5, 0));

        List<CombinedColumn> columns = Init.getSeedColumns(instance, solution);
        assertEquals(2, columns.size());
        assertEquals(50, columns.get(0).getTimeNeeded());
        // machines[1] lands at index 2 and machines[3] at index 4, each shifted by one for the
        // battery row.
        assertArrayEquals(new double[]{5.5, 0, 3, 0, 1, 0}, columns.get(0).getVector());
        assertArrayEquals(new int[]{0, 1, 0, 1, 0}, columns.get(0).getVectorIndicator());
        // The charging column always follows the rides.
        assertEquals(-100, columns.get(1).getVector()[0]);
    }

    @Test
    void verifyResultRejectsAStatePastCapacity() throws GRBException {
        Machine machine = new Machine(1, 10, 0, 5, new int[]{2});
        Instance instance = TestInstances.build(new Vertex(0, 0, 0), new Machine[]{machine}, 1, 10, 100, 1);
        GRBModel model = new GRBModel(new GRBEnv());
        // Bounds of 1 and 1 fix the variable, so after optimize the value verifyResult reads is
        // exactly 1.
        GRBVar once = model.addVar(1, 1, 0, GRB.CONTINUOUS, "p");
        model.optimize();
        GRBVar[][] p = {{once}};

        Primal primal = new Primal(instance);
        // 6 supplied less the demand of 2 leaves 4, within the capacity of 5, and 10 of battery is
        // within 100.
        assertTrue(primal.verifyResult(p, List.of(new Column(20, new double[]{10, 6}))));
        // 8 supplied less the demand of 2 leaves 6 on a machine that holds 5.
        assertFalse(primal.verifyResult(p, List.of(new Column(20, new double[]{10, 8}))));
        // 110 of battery is more than the capacity of 100, so the choice is refused although the
        // material fits.
        assertFalse(primal.verifyResult(p, List.of(new Column(20, new double[]{110, 6}))));
    }
}
