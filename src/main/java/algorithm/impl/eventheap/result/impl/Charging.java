/*
 * Records a charging stop for one vehicle: how much battery was charged and which vehicle, on top
 * of the event type, start time and duration passed to the base result. It adds nothing to the
 * objective and changes no state when its route is executed. A solution receives it as a charging
 * entry, and ChargingJson gives its serialized form.
 */
package algorithm.impl.eventheap.result.impl;

import algorithm.Solution;
import algorithm.impl.eventheap.result.EventType;
import algorithm.impl.eventheap.result.Result;

import instance.Vehicle;

import json.solution.ChargingJson;
import json.solution.ResultJson;

public class Charging extends Result {
    public double batteryCharged;
    public int vehicleId;

    public Charging(EventType eventType, double startTime, double timeNeeded, double batteryCharged, int vehicleId) {
        super(eventType, startTime, timeNeeded);
        this.batteryCharged = batteryCharged;
        this.vehicleId = vehicleId;
        this.includeInSolution();
        this.setName("Charging");
    }

    @Override
    public double getObjective()
    {
        // Charging time is not counted; among these results only Riding returns a nonzero
        // objective.
        return 0.0;
    }

    @Override
    public void executeRoute(Vehicle vehicle)
    {
        // do nothing
    }

    @Override
    public void addSelfToSolution(Solution solution)
    {
        solution.addChargingEntry(this);
    }

    public double getBatteryCharged() {
        return batteryCharged;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    @Override
    public ResultJson getResultJson()
    {
        return new ChargingJson(this);
    }

    @Override
    public String toString() {
        return "Charging{" +
                "batteryCharged=" + batteryCharged +
                ", vehicleId=" + vehicleId +
                ", eventType=" + eventType +
                ", startTime=" + startTime +
                ", timeNeeded=" + timeNeeded +
                '}';
    }
}
