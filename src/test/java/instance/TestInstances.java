package instance;

/**
 * Instances on fixed vertices for the tests, with the default charge and discharge rates.
 */
public class TestInstances {

    public static Instance build(Vertex station, Machine[] machines, int hourCount, int vehicleCapacity,
                                 double batteryCapacity, int vehicleCount) {
        return Instance.Builder.getStepBuilder()
                .setVertexCount(machines.length + 1)
                .setHourCount(hourCount)
                .setWidth(1000)
                .setHeight(1000)
                .setMinVertexDistance(1)
                .setStation(station)
                .setMachines(machines)
                .setVehicleCapacity(vehicleCapacity)
                .setBatteryCapacity(batteryCapacity)
                .setDefaultChargeRateFactor()
                .setDefaultDischargeRateFactor()
                .setVehicleCount(vehicleCount)
                .build();
    }

    /**
     * Five machines around a station, 3 hours, vehicle capacity 20, battery 100: the
     * demand-ilp-even event heap solves it feasibly with one vehicle.
     */
    public static Instance small(int vehicleCount) {
        Machine[] machines = {
                new Machine(1, 61, 24, 5, new int[]{2, 4, 4}),
                new Machine(2, 55, 34, 5, new int[]{3, 2, 5}),
                new Machine(3, 76, 83, 5, new int[]{3, 2, 4}),
                new Machine(4, 93, 30, 5, new int[]{4, 2, 4}),
                new Machine(5, 35, 78, 5, new int[]{5, 2, 3})
        };
        return build(new Vertex(0, 79, 9), machines, 3, 20, 100, vehicleCount);
    }

    /**
     * Two machines 1200 away from the station, each needing a full vehicle load of 5 every hour:
     * two vehicles manage it, riding 4800 s an hour together.
     */
    public static Instance far() {
        Machine[] machines = {
                new Machine(1, 600, 600, 5, new int[]{5, 5}),
                new Machine(2, 1200, 0, 5, new int[]{5, 5})
        };
        return build(new Vertex(0, 0, 0), machines, 2, 5, 1000, 2);
    }
}
