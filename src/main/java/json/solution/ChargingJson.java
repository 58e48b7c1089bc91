/*
 * Copies a Charging event into a flat record. The shared fields go to ResultJson, with the event
 * type stored as its enum constant name, and the amount of battery charged is kept here.
 */
package json.solution;

import algorithm.impl.eventheap.result.impl.Charging;

public class ChargingJson extends ResultJson {

    private double batteryCharged;

    public ChargingJson(Charging charging) {
        super(
                charging.getName(),
                charging.getEventType().name(),
                charging.getStartTime(),
                charging.getTimeNeeded(),
                charging.getVehicleId()
        );
        this.batteryCharged = charging.getBatteryCharged();
    }
}
