/*
 * Records one vehicle trip: the vertices of the route, the material delivered to each machine, the
 * tour length, the battery used and the vehicle id. Its objective is the trip's duration.
 * Executing it hands each machine its delivered amount through fillMaterial. A solution receives
 * it as a riding entry, serialized by RidingJson.
 */
package algorithm.impl.eventheap.result.impl;

import algorithm.Solution;
import algorithm.impl.eventheap.result.EventType;
import algorithm.impl.eventheap.result.Result;

import instance.Machine;
import instance.Vehicle;
import instance.Vertex;

import java.util.Arrays;
import java.util.Map;

import json.solution.ResultJson;
import json.solution.RidingJson;

public class Riding extends Result {
    public Vertex[] routeVertices;
    public Map<Machine, Integer> suppliedMaterial;
    public double tourLength;
    public double batteryConsumed;
    public int vehicleId;

    /**
     * The array and map are stored by reference, so changes the caller makes to them afterwards
     * show up in this result.
     */
    public Riding(EventType eventType, double startTime, double timeNeeded, Vertex[] routeVertices, Map<Machine, Integer> suppliedMaterial, double tourLength, double batteryConsumed, int vehicleId) {
        super(eventType, startTime, timeNeeded);
        this.routeVertices = routeVertices;
        this.suppliedMaterial = suppliedMaterial;
        this.tourLength = tourLength;
        this.batteryConsumed = batteryConsumed;
        this.vehicleId = vehicleId;
        this.includeInSolution();
        this.setName("Riding");
    }

    @Override
    public double getObjective()
    {
        // The trip's duration is the objective here, while charging and constraint checks return
        // zero.
        return this.timeNeeded;
    }

    @Override
    public void executeRoute(Vehicle vehicle)
    {
        // Every machine key gets exactly its mapped amount, e.g. {m1=3, m2=5} calls
        // fillMaterial(3) on m1 and fillMaterial(5) on m2, in the map's iteration order.
        for(Machine machine: this.suppliedMaterial.keySet()){
            machine.fillMaterial(this.suppliedMaterial.get(machine));
        }
    }

    @Override
    public void addSelfToSolution(Solution solution)
    {
        solution.addRidingEntry(this);
    }

    /**
     * Returns the stored array itself rather than a copy, so writing into it alters this result.
     */
    public Vertex[] getRouteVertices() {
        return routeVertices;
    }

    public Map<Machine, Integer> getSuppliedMaterial() {
        return suppliedMaterial;
    }

    public double getTourLength() {
        return tourLength;
    }

    public double getBatteryConsumed() {
        return batteryConsumed;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    @Override
    public ResultJson getResultJson()
    {
        return new RidingJson(this);
    }

    @Override
    public String toString() {
        return "Riding{" +
                "routeVertices=" + Arrays.toString(routeVertices) +
                ", suppliedMaterial=" + suppliedMaterial +
                ", tourLength=" + tourLength +
                ", batteryConsumed=" + batteryConsumed +
                ", vehicleId=" + vehicleId +
                ", eventType=" + eventType +
                ", startTime=" + startTime +
                ", timeNeeded=" + timeNeeded +
                '}';
    }
}
