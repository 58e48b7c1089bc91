/*
 * Flattens a Riding event into primitive values. Route vertices become their ids in route order,
 * and the supplied-material map becomes rows of machine id and amount, alongside the tour length
 * and battery consumed.
 */
package json.solution;

import algorithm.impl.eventheap.result.impl.Riding;

import instance.Machine;

public class RidingJson extends ResultJson {

    private int[] routeVertices;
    private int[][] suppliedMaterial;
    private double tourLength;
    private double batteryConsumed;

    public RidingJson(Riding riding) {
        super(
                riding.getName(),
                riding.getEventType().name(),
                riding.getStartTime(),
                riding.getTimeNeeded(),
                riding.getVehicleId()
        );
        // Each slot i holds the id of the vertex at position i, so the output keeps the route's
        // order and length.
        int[] route = new int[riding.getRouteVertices().length];
        for (int i = 0; i < route.length; i++) {
            route[i] = riding.getRouteVertices()[i].getId();
        }
        this.routeVertices = route;
        // Builds one row per machine key, each shaped [machineId, amount]. For example, machine 3
        // with 5 and machine 7 with 2 give {{3,5},{7,2}}, with row order following the map's key
        // iteration.
        int[][] filledMaterial = new int[riding.getSuppliedMaterial().keySet().size()][2];
        int i = 0;
        for (Machine machine : riding.getSuppliedMaterial().keySet()) {
            filledMaterial[i][0] = machine.getId();
            filledMaterial[i][1] = riding.getSuppliedMaterial().get(machine);
            i++;
        }
        this.suppliedMaterial = filledMaterial;
        this.tourLength = riding.getTourLength();
        this.batteryConsumed = riding.getBatteryConsumed();
    }
}
