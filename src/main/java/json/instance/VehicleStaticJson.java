/*
 * Captures Vehicle's static capacity, battery and rate settings: the field initializers read them
 * at construction, so each new object holds the values current at that moment, and Convert saves
 * one with every instance.
 */
package json.instance;

import instance.Vehicle;

public class VehicleStaticJson {
    private int materialCapacityGlobal = Vehicle.materialCapacityGlobal;
    private double batteryCapacity = Vehicle.batteryCapacity;
    private double chargeRateFactor = Vehicle.chargeRateFactor;
    private double dischargeRateFactor = Vehicle.dischargeRateFactor;

    public int getMaterialCapacityGlobal() {
        return materialCapacityGlobal;
    }

    public double getBatteryCapacity() {
        return batteryCapacity;
    }

    public double getChargeRateFactor() {
        return chargeRateFactor;
    }

    public double getDischargeRateFactor() {
        return dischargeRateFactor;
    }
}
