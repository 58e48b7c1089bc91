/*
 * Saves only a vehicle's id; nothing else about it is kept.
 */
package json.instance;

import instance.Vehicle;

public class VehicleJson {
    private int id;

    public VehicleJson(Vehicle vehicle) {
        this.id = vehicle.getId();
    }
}
