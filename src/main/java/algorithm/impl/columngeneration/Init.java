/*
 * Builds the arrays and starting columns that every column-generation master shares, with one
 * index layout throughout. getCumulativeDemands and getCapacities give a row of bounds for the
 * battery and each machine. getChargingColumn is the only column that gives battery back, and
 * getChargingCombinedCoeffColumn wraps it for one hour. getSeedColumns turns the rides of an
 * event-heap solution into columns and ends the list with the charging column, so every seed set
 * can recharge.
 */
package algorithm.impl.columngeneration;

import algorithm.Solution;
import algorithm.impl.columngeneration.combined.CombinedCoeffColumn;
import algorithm.impl.columngeneration.combined.CombinedColumn;
import algorithm.impl.eventheap.result.impl.Riding;

import instance.Instance;
import instance.Machine;
import instance.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Data shared by the master problems. Index 0 is the battery row and machine i sits at i + 1.
 */
public class Init {

    /**
     * Row 0 is all 0, since the battery has no demand; row i + 1 is the running sum of machine
     * i's demands, e.g. demands {3, 5, 2} give {3, 8, 10}.
     */
    public static int[][] getCumulativeDemands(Instance instance) {
        Machine[] machines = instance.getMachines();
        // New int arrays start at 0, so row 0 stays all zero without a write; each row has one
        // entry per hour.
        int[][] cumulativeDemands = new int[machines.length + 1][instance.getHourCount()];
        for (int i = 0; i < machines.length; i++) {
            int sum = 0;
            for (int j = 0; j < instance.getHourCount(); j++) {
                sum += machines[i].getDemandAtHour(j);
                cumulativeDemands[i + 1][j] = sum;
            }
        }
        return cumulativeDemands;
    }

    /**
     * Entry 0 is the battery capacity and entry i + 1 machine i's capacity.
     */
    public static double[] getCapacities(Instance instance) {
        Machine[] machines = instance.getMachines();
        double[] capacities = new double[machines.length + 1];
        // The battery bound comes from Vehicle's static capacity, the same for every vehicle.
        capacities[0] = Vehicle.batteryCapacity;
        for (int i = 0; i < machines.length; i++) {
            capacities[i + 1] = machines[i].getCapacity();
        }
        return capacities;
    }

    /**
     * One full charge: it takes batteryCapacity / chargeRate and gives the battery back, so its
     * battery entry is the only negative one. It carries no material.
     */
    public static Column getChargingColumn(Instance instance) {
        double[] vector = new double[instance.getMachines().length + 1];
        // All machine entries stay 0, so the column only moves the battery.
        vector[0] = -Vehicle.batteryCapacity;
        // Time is capacity divided by rate; in InitTest a battery of 100 gives 900 s.
        return new Column(Vehicle.batteryCapacity / Vehicle.chargeRate, vector);
    }

    /**
     * The charging column for the given hour, supplying no machine. Its coefficient is 0, as no
     * LP chose it.
     */
    public static CombinedCoeffColumn getChargingCombinedCoeffColumn(Instance instance, int hour) {
        Column chargingColumn = getChargingColumn(instance);
        // An all-zero indicator array marks that no machine is visited.
        CombinedColumn combinedColumn = new CombinedColumn(chargingColumn.getTimeNeeded(),
                chargingColumn.getVector(), new int[instance.getMachines().length]);
        return new CombinedCoeffColumn(0, combinedColumn, hour);
    }

    /**
     * First columns for the masters, taken from a feasible event-heap solution: each ride becomes
     * a column with its time, its battery use at 0, and each supplied amount at the machine's
     * index + 1 with indicator 1 at the machine's index. The charging column comes last.
     */
    public static ArrayList<CombinedColumn> getSeedColumns(Instance instance, Solution solution) {
        // A list view so indexOf can find a machine's position in the instance's array.
        List<Machine> machines = Arrays.asList(instance.getMachines());
        ArrayList<CombinedColumn> columns = new ArrayList<>();
        for (Riding riding : solution.getRidingList()) {
            double[] vector = new double[machines.size() + 1];
            int[] vectorIndicator = new int[machines.size()];
            vector[0] = riding.getBatteryConsumed();
            for (Map.Entry<Machine, Integer> supplied : riding.getSuppliedMaterial().entrySet()) {
                // The row is the machine's position in the instance: a ride supplying 3 to
                // machines[1] writes 3 to vector[2] and 1 to indicator[1].
                int index = machines.indexOf(supplied.getKey());
                vector[index + 1] = supplied.getValue();
                vectorIndicator[index] = 1;
            }
            columns.add(new CombinedColumn(riding.getTimeNeeded(), vector, vectorIndicator));
        }
        // Only the CombinedColumn is kept, so the hour passed here is dropped.
        columns.add(getChargingCombinedCoeffColumn(instance, 0).getCombinedColumn());
        return columns;
    }
}
