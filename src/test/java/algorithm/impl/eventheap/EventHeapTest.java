package algorithm.impl.eventheap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import algorithm.Solution;
import algorithm.impl.eventheap.event.Event;
import algorithm.impl.eventheap.event.HourEnd;
import algorithm.impl.eventheap.event.VehicleReady;
import algorithm.impl.eventheap.result.EventType;
import algorithm.impl.eventheap.result.Result;
import algorithm.impl.eventheap.result.impl.Charging;
import algorithm.impl.eventheap.result.impl.Riding;

import instance.Instance;
import instance.Machine;
import instance.TestInstances;
import instance.Vehicle;
import instance.Vertex;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import org.junit.jupiter.api.Test;

class EventHeapTest {

    private static EventHeap largestDemandEvenFilling() {
        return EventHeap.Builder.getStepBuilder().setDemandSortSelectionPool().setLargestDemandSelection()
                .setTspRouting().setEvenFilling().build();
    }

    @Test
    void ilpStrategySuppliesEveryMachineItsDemand() {
        Instance instance = TestInstances.small(1);
        Solution solution = EventHeap.Builder.getStepBuilder().setDemandSortSelectionPool().setIlpSelection()
                .setTspRouting().setEvenFilling().build().solve(instance);

        assertTrue(solution.isFeasible());
        Map<Machine, Integer> supplied = new HashMap<>();
        for (Riding riding : solution.getRidingList()) {
            riding.getSuppliedMaterial().forEach((machine, amount) -> supplied.merge(machine, amount, Integer::sum));
        }
        for (Machine machine : instance.getMachines()) {
            int demand = 0;
            for (int hourDemand : machine.getDemands()) {
                demand += hourDemand;
            }
            assertTrue(supplied.get(machine) >= demand, "machine " + machine.getId());
        }
        assertEquals(3, solution.getConstraintCheckingList().size());
    }

    @Test
    void eventsAreOrderedByTimeThenAnHourEndFirst() {
        Vehicle vehicle = new Vehicle(0, 100);
        PriorityQueue<Event> heap = new PriorityQueue<>();
        heap.add(new VehicleReady(0, 3600, vehicle, null));
        heap.add(new HourEnd(1, 3600));
        heap.add(new VehicleReady(2, 100, vehicle, null));

        assertEquals(2, heap.poll().getId());
        assertEquals(1, heap.poll().getId());
        assertEquals(0, heap.poll().getId());
    }

    @Test
    void hourEndReportsViolationsWithoutConsumingAndConsumesWhenSatisfied() {
        Machine machine = new Machine(1, 10, 0, 5, new int[]{3, 4});
        Instance instance = TestInstances.build(new Vertex(0, 0, 0), new Machine[]{machine}, 2, 5, 100, 1);

        machine.setCurrentState(6);
        assertEquals(EventType.TOO_MUCH_MATERIAL, new HourEnd(0, 3600).handle(instance, null, null).getEventType());
        assertEquals(6, machine.getCurrentState());

        machine.setCurrentState(2);
        assertEquals(EventType.NOT_ENOUGH_MATERIAL, new HourEnd(0, 3600).handle(instance, null, null).getEventType());
        assertEquals(2, machine.getCurrentState());

        machine.setCurrentState(5);
        assertEquals(EventType.MATERIAL_CONSTRAINTS_SATISFIED,
                new HourEnd(0, 3600).handle(instance, null, null).getEventType());
        assertEquals(2, machine.getCurrentState());
    }

    @Test
    void vehicleWithNothingToSupplyChargesToTheHourEndAndComesBackThen() {
        Machine machine = new Machine(1, 10, 0, 5, new int[]{3, 2});
        Instance instance = TestInstances.build(new Vertex(0, 0, 0), new Machine[]{machine}, 2, 5, 100, 1);

        Solution solution = largestDemandEvenFilling().solve(instance);

        assertTrue(solution.isFeasible());
        assertEquals(1, solution.getRidingList().size());
        // The ride of 20 s used 20 / 9 of the battery; charging it back takes 20 s.
        Charging afterRide = solution.getChargingList().get(0);
        assertEquals(EventType.NO_MACHINE_TO_SUPPLY, afterRide.getEventType());
        assertEquals(20, afterRide.getStartTime(), 1e-9);
        assertEquals(20, afterRide.getTimeNeeded(), 1e-9);
        assertEquals(20 / 9.0, afterRide.getBatteryCharged(), 1e-9);
        assertEquals(3600, solution.getChargingList().get(1).getStartTime());
        assertEquals(2, solution.getChargingList().size());

        Result last = new VehicleReady(0, 7200, instance.getVehicles()[0], null).handle(instance, null, null);
        assertEquals(EventType.NOT_SCHEDULABLE, last.getEventType());
    }

    @Test
    void vehicleWithTooLittleBatteryForAnyTourChargesToFull() {
        Machine[] machines = {
                new Machine(1, 100, 0, 5, new int[]{5}),
                new Machine(2, 0, 100, 5, new int[]{5})
        };
        Instance instance = TestInstances.build(new Vertex(0, 0, 0), machines, 1, 5, 30, 1);

        Solution solution = largestDemandEvenFilling().solve(instance);

        assertTrue(solution.isFeasible());
        // The first tour of 200 s leaves 30 - 200 / 9 of the battery, too little for the second.
        Charging charging = solution.getChargingList().get(0);
        assertEquals(EventType.VEHICLE_NOT_DISPATCHED_LOW_BATTERY, charging.getEventType());
        assertEquals(200 / 9.0, charging.getBatteryCharged(), 1e-9);
        assertEquals(200 + 200 / 9.0 / (30 / 900.0), solution.getRidingList().get(1).getStartTime(), 1e-6);
    }

    @Test
    void aRunStopsInfeasibleAtTheFirstMaterialViolation() {
        Machine machine = new Machine(1, 2000, 0, 5, new int[]{3, 3});
        Instance instance = TestInstances.build(new Vertex(0, 0, 0), new Machine[]{machine}, 2, 5, 1000, 1);

        Solution solution = largestDemandEvenFilling().solve(instance);

        assertFalse(solution.isFeasible());
        assertEquals(1, solution.getConstraintCheckingList().size());
        assertEquals(EventType.NOT_ENOUGH_MATERIAL, solution.getConstraintCheckingList().get(0).getEventType());
        assertTrue(solution.getRidingList().isEmpty());
    }
}
