/*
 * Decides what a freed vehicle does next: go on a tour, charge, or stop. getRoute asks the
 * strategy for candidate machine sets, routes each one, and accepts the first whose time fits in
 * the rest of the current hour and whose battery need fits the snapshot taken when this event was
 * created. Every outcome except the past-last-hour case pushes a follow-up VehicleReady onto the
 * event heap with this event as predecessor, so each vehicle keeps a single chain of events.
 * handle then applies the returned result to the vehicle.
 */
package algorithm.impl.eventheap.event;

import algorithm.impl.eventheap.EventHeap;
import algorithm.impl.eventheap.helper.Priority;
import algorithm.impl.eventheap.result.EventType;
import algorithm.impl.eventheap.result.Result;
import algorithm.impl.eventheap.result.impl.Charging;
import algorithm.impl.eventheap.result.impl.NotSchedulable;
import algorithm.impl.eventheap.result.impl.Riding;
import algorithm.impl.eventheap.strategy.Strategy;

import instance.Instance;
import instance.Machine;
import instance.Vehicle;
import instance.Vertex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleReady extends Event {
    private final Vehicle vehicle;
    /**
     * Battery level captured at construction; the feasibility checks in getRoute use this value
     * rather than the vehicle's live level.
     */
    private final double batteryCapacitySnapshot;
    private final VehicleReady predecessor;
    public VehicleReady(int id, double time, Vehicle vehicle, VehicleReady predecessor) {
        super(id, time, Priority.LOW);
        this.vehicle = vehicle;
        this.batteryCapacitySnapshot = vehicle.getCurrentBatteryCapacity();
        this.predecessor = predecessor;
    }

    @Override
    public Result handle(Instance instance, EventHeap eventHeap, Strategy strategy) {
        Result result = getRoute(instance, eventHeap, strategy);

        // The result applies its effect to the vehicle only after the follow-up event has been
        // queued.
        result.executeRoute(vehicle);

        return result;
    }

    /*
     *   a) check time constraints (1h boundaries)
     *   b) available energy of the vehicle
     */
    private Result getRoute(Instance instance, EventHeap eventHeap, Strategy strategy) {
        double remainingTime = getRemainingTime();
        double remainingBattery = getRemainingBattery();

        // nothing can be scheduled after the last hour
        if (this.getTime() >= instance.getHourCount() * 3600) {
            // No follow-up event is added here, so this vehicle's chain of events ends.
            return new NotSchedulable(EventType.NOT_SCHEDULABLE, this.getTime());
        }

        List<Machine> pool = strategy.getSelectionPool(instance, this.getHourIndex());
        if (pool.isEmpty()) {
            double timeToHourEnd = this.getRemainingTime();
            // The vehicle charges for the time left in this hour, and the charged amount is that
            // duration times the charge rate; the next attempt is at the following hour boundary,
            // e.g. 5400 s gives 7200 s.
            double timeNeeded = vehicle.chargeToHourEnd(timeToHourEnd);
            double capacityCharged = timeNeeded * Vehicle.chargeRate;
            eventHeap.addEvent(new VehicleReady(eventHeap.getUniqueId(), this.getHourIndex() * 3600 + 3600, vehicle, this));
            return new Charging(EventType.NO_MACHINE_TO_SUPPLY, this.getTime(), timeNeeded, capacityCharged, vehicle.getId());
        }

        // The strategy must be initialised with the pool before hasNext and getNext are used.
        strategy.initSelectionStrategy(pool, this.getHourIndex());

        while (strategy.hasNext()) {
            // Fresh hints for each candidate are filled by getNext and passed on to
            // fillingStrategy only for the accepted set.
            Map<Machine, Integer> fillingHints = new HashMap<>();
            List<Machine> selected = strategy.getNext(fillingHints);
            Vertex[] routing = strategy.getRouting(instance.getStation(), selected);

            // A null routing skips the candidate without sending selection feedback.
            if (routing == null) {
                continue;
            }
            double tourLength = getTourLength(routing);
            double timeNeeded = getTimeNeeded(tourLength);
            double batteryNeeded = getBatteryNeeded(timeNeeded);

            // The tour must end by the hour boundary and need no more than the snapshot battery; a
            // rejected candidate is reported through selectionFeedback.
            if (remainingBattery < batteryNeeded || remainingTime < timeNeeded ) {
                strategy.selectionFeedback();
                continue;
            }

            vehicle.consumeBattery(batteryNeeded);
            eventHeap.addEvent(new VehicleReady(eventHeap.getUniqueId(),this.getTime() + timeNeeded, vehicle, this));

            return new Riding(
                    EventType.VEHICLE_DISPATCHED,
                    this.getTime(),
                    timeNeeded,
                    routing,
                    strategy.fillingStrategy(selected, this.getHourIndex(), fillingHints),
                    tourLength,
                    batteryNeeded,
                    vehicle.getId());
        }

        // The level is read before charging, so the reported charged amount is full capacity minus
        // this value.
        double currentVehicleBattery = vehicle.getCurrentBatteryCapacity();
        double time = vehicle.chargeToFullCapacity();

        // If the vehicle is already full, the time is 0: no tour fits the time left in this hour,
        // so the vehicle tries again at the hour boundary.
        if(time > 0) {
            eventHeap.addEvent(new VehicleReady(eventHeap.getUniqueId(), this.getTime() + time, vehicle, this));
        } else {
            eventHeap.addEvent(new VehicleReady(eventHeap.getUniqueId(), this.getHourIndex() * 3600 + 3600, vehicle, this));
        }

        return new Charging(EventType.VEHICLE_NOT_DISPATCHED_LOW_BATTERY, this.getTime(), time, Vehicle.batteryCapacity - currentVehicleBattery, vehicle.getId());
    }


    public double getTimeNeeded(double x) {
        // Converts a distance into travel time by dividing by speed.
        return x / Vehicle.speed;
    }

    public double getBatteryNeeded(double x){
        // The argument is a duration, and speed times duration is the distance, so the energy
        // needed grows with distance, scaled by the discharge factor.
        return Vehicle.dischargeRateFactor * Vehicle.speed * x;
    }

    private double getTourLength(Vertex[] routing) {
        double tourLength = 0;

        // closed tour: the distance from the last vertex back to the first is added as well
        for (int i = 0; i < routing.length - 1; i++) {
            tourLength += routing[i].getDistanceTo(routing[i + 1]);
        }
        // Expects at least one vertex; with a single vertex the tour is that vertex's distance to
        // itself.
        tourLength += routing[routing.length - 1].getDistanceTo(routing[0]);

        return tourLength;
    }

    @Override
    public String toString() {
        return "VehicleReady{ id = " + this.getId() + ", time = " + this.getTime()
                + ", priority = " + this.getPriority().toString() + ", vehicle = "
                + vehicle.getId() + ", batteryCapacitySnapshot = "
                + batteryCapacitySnapshot + ", predecessor = "
                + ((predecessor == null) ? -1 : predecessor.getId()) + " }";
    }


    @Override
    public int setHourIndex() {
        // Equals floor(time / 3600): 5400 s gives 1, and exactly 3600 s also gives 1. A vehicle
        // ready on a boundary therefore belongs to the hour that starts there, unlike HourEnd's
        // index.
        return (int)Math.floor((super.getTime() + 3600) / 3600d) - 1;
    }

    private double getRemainingTime() {
        // Seconds until the end of the current hour; at 5400 s this is 1*3600 + 3600 - 5400 =
        // 1800.
        return (this.getHourIndex() * 3600 + 3600 - this.getTime());
    }

    private double getRemainingBattery() {
        return batteryCapacitySnapshot;
    }

}
