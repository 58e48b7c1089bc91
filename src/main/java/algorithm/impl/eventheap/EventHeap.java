/*
 * Runs a discrete-event simulation of forklift scheduling: events go into a priority queue, are
 * polled one at a time and are handled with the instance, this object and the configured Strategy.
 * Handlers may push follow-up events through addEvent, taking ids from getUniqueId. Each handled
 * event yields a Result that may add a route and objective to the Solution. The loop ends when the
 * queue is empty or a result reports that the run cannot continue, which marks the solution
 * infeasible. Objects are created only through the staged Builder, which forces choosing a
 * selection pool, selection, routing and filling strategy in that order.
 */
package algorithm.impl.eventheap;

import algorithm.ForkliftSchedulingAlgorithm;
import algorithm.Solution;
import algorithm.impl.eventheap.event.Event;
import algorithm.impl.eventheap.event.HourEnd;
import algorithm.impl.eventheap.event.VehicleReady;
import algorithm.impl.eventheap.result.Result;
import algorithm.impl.eventheap.strategy.FillingStrategy;
import algorithm.impl.eventheap.strategy.RoutingStrategy;
import algorithm.impl.eventheap.strategy.SelectionPoolStrategy;
import algorithm.impl.eventheap.strategy.SelectionStrategy;
import algorithm.impl.eventheap.strategy.Strategy;
import algorithm.impl.eventheap.strategy.filling.EvenFilling;
import algorithm.impl.eventheap.strategy.filling.RandomFilling;
import algorithm.impl.eventheap.strategy.routing.TspRouting;
import algorithm.impl.eventheap.strategy.selection.IlpSelection;
import algorithm.impl.eventheap.strategy.selection.KElemSubsetSelection;
import algorithm.impl.eventheap.strategy.selection.LargestDemandSelection;
import algorithm.impl.eventheap.strategy.selection.RandomSelection;
import algorithm.impl.eventheap.strategy.selection.SubsetSelection;
import algorithm.impl.eventheap.strategy.selectionpool.DemandSortSelectionPool;
import algorithm.impl.eventheap.strategy.selectionpool.RandomSortSelectionPool;

import instance.Instance;
import instance.Machine;
import instance.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A forklift scheduling algorithm that makes use of the "event heap".
 * Algorithm is governed with a selection pool strategy, a service path selection
 * strategy, a routing strategy and filling strategy.
 */
public class EventHeap implements ForkliftSchedulingAlgorithm
{
    /**
     * Event heap, event counter.
     */
    private int eventCounter;
    /**
     * Ordered by Event's natural ordering and rebuilt by initialize on each solve; solve polls the
     * head at each step.
     */
    private PriorityQueue<Event> heap;

    /**
     * Current solution.
     */
    private Solution solution;

    /**
     * Algorithm governor strategy
     */
    private Strategy strategy;

    /**
     * Events connected with vehicle start.
     */
    private List<VehicleReady> startEvents;

    /**
     * Start time of all vehicles.
     */
    private final double START_TIME = 0.0;

    /**
     * Private so that the Builder is the only way to create an instance.
     */
    private EventHeap(Strategy strategy)
    {
        this.strategy = strategy;
    }

    /**
     * Main algorithm loop. Handles events in time order, with hour end events
     * slicing the day into one hour steps.
     */
    @Override
    public Solution solve(Instance instance)
    {
        // Initialization
        solution = new Solution();
        // initialize runs first, so the heap and id counter are reset before any event exists.
        // Leftover events from an earlier stopped run are dropped with the old heap.
        initialize(instance.getVehicles(), instance.getHourCount());
        // Vehicles and machines are mutable objects of the instance, so each run resets them to a
        // full battery and an empty state.
        cleanInstance(instance);

        // Main algorithm loop
        while (!heap.isEmpty())
        {
            Event event = heap.poll();
            // The handler may add new events to this heap and change the instance while producing
            // the result.
            Result result = event.handle(instance, this, strategy);

            // The route is recorded before the result adds itself, and both happen even for the
            // result that stops the loop.
            addRouteToSolution(result);
            result.addSelfToSolution(solution);

            // When infeasibility is detected, we break.
            if (result.eventType.cannotContinue())
            {
                // Remaining queued events are left unhandled.
                solution.setFeasible(false);
                break;
            }
        }

        return solution;
    }

    /**
     * Resets vehicle batteries and machine states of the instance.
     */
    private void cleanInstance(Instance instance)
    {
        for (Vehicle vehicle : instance.getVehicles())
        {
            vehicle.setCurrentBatteryCapacity(Vehicle.batteryCapacity);
        }

        for (Machine machine : instance.getMachines())
        {
            machine.setCurrentState(0);
        }
    }

    /**
     * Initializes heap and solution.
     */
    private void initialize(Vehicle[] vehicles, int numberOfHours)
    {
        // Ids restart at 0 on each run: with V vehicles, the start events get 0..V-1 and the hour
        // ends follow from V.
        eventCounter = 0;
        heap = new PriorityQueue<>();
        startEvents = new ArrayList<>();

        // Add vehicle start events
        for (Vehicle vehicle : vehicles)
        {
            // Every vehicle starts at START_TIME 0.0, and the last argument is null for these
            // start events.
            VehicleReady vehicleReady = new VehicleReady(getUniqueId(), START_TIME, vehicle, null);
            addEvent(vehicleReady);
            startEvents.add(vehicleReady);
        }

        // Add hour end events
        for (int i = 1; i <= numberOfHours; i++)
        {
            // Hour ends fall at 3600, 7200 and so on; for example, with 8 hours the last is at
            // 28800.0.
            addEvent(new HourEnd(getUniqueId(), i * 3600.0));
        }
    }

    /**
     * Adds service path to solution.
     */
    private void addRouteToSolution(Result result)
    {
        // Entry and objective are added together, and only for results flagged for inclusion, so
        // the objective sums exactly the recorded entries.
        if (result.isIncludeInSolution())
        {
            solution.addEntry(result);
            solution.addObjective(result.getObjective());
        }
    }

    /**
     * Adds the given event to the heap.
     */
    public void addEvent(Event event)
    {
        // Public so that event handlers can schedule follow-up events during solve.
        heap.add(event);
    }

    /**
     * Gets a unique (not used) id used by newly added events.
     */
    public int getUniqueId()
    {
        // Post-increment returns the current counter and then advances it, so the first call after
        // initialize gives 0.
        return eventCounter++;
    }

    /**
     * Builds the event heap.
     * To be used to configure the algorithm.
     * For algorithm specification, @see Strategy class.
     */
    public static class Builder
    {
        /**
         * Not instantiable; getStepBuilder is the entry point.
         */
        private Builder() {}

        public static SelectionPoolStep getStepBuilder()
        {
            // Returned as SelectionPoolStep, so callers must go through pool, selection, routing
            // and filling before build is reachable, e.g.
            // getStepBuilder().setDemandSortSelectionPool().setIlpSelection().setTspRouting().setEvenFilling().build().
            return new StepBuilder();
        }

        public interface SelectionPoolStep
        {
            SelectionStep setDemandSortSelectionPool();

            SelectionStep setRandomSortSelectionPool();
        }

        public interface SelectionStep
        {
            RoutingStep setIlpSelection();

            RoutingStep setKElemSubsetSelection(int k);

            RoutingStep setSubsetSelection();

            RoutingStep setLargestDemandSelection();

            RoutingStep setRandomSelection();
        }

        public interface RoutingStep
        {
            /**
             * TSP routing is the only routing option.
             */
            FillingStep setTspRouting();
        }

        public interface FillingStep
        {
            BuildStep setEvenFilling();
            BuildStep setRandomFilling();
        }

        public interface BuildStep
        {
            EventHeap build();
        }

        /**
         * One mutable object implements every step, and each setter stores a strategy and returns
         * this, typed as the next step.
         */
        private static class StepBuilder
                implements SelectionPoolStep, SelectionStep, RoutingStep, FillingStep, BuildStep
        {
            /**
             * Discretionary strategies.
             */
            private SelectionPoolStrategy selectionPoolStrategy;
            private SelectionStrategy selectionStrategy;
            private RoutingStrategy routingStrategy;
            private FillingStrategy fillingStrategy;

            @Override
            public SelectionStep setDemandSortSelectionPool()
            {
                selectionPoolStrategy = new DemandSortSelectionPool();
                return this;
            }

            @Override
            public SelectionStep setRandomSortSelectionPool()
            {
                selectionPoolStrategy = new RandomSortSelectionPool();
                return this;
            }

            @Override
            public RoutingStep setIlpSelection()
            {
                selectionStrategy = new IlpSelection();
                return this;
            }

            @Override
            public RoutingStep setKElemSubsetSelection(int k)
            {
                // k is passed straight to KElemSubsetSelection.
                selectionStrategy = new KElemSubsetSelection(k);
                return this;
            }

            @Override
            public RoutingStep setSubsetSelection()
            {
                selectionStrategy = new SubsetSelection();
                return this;
            }

            @Override
            public RoutingStep setLargestDemandSelection()
            {
                selectionStrategy = new LargestDemandSelection();
                return this;
            }

            @Override
            public RoutingStep setRandomSelection()
            {
                selectionStrategy = new RandomSelection();
                return this;
            }

            @Override
            public FillingStep setTspRouting()
            {
                routingStrategy = new TspRouting();
                return this;
            }

            @Override
            public BuildStep setEvenFilling()
            {
                fillingStrategy = new EvenFilling();
                return this;
            }

            @Override
            public BuildStep setRandomFilling()
            {
                fillingStrategy = new RandomFilling();
                return this;
            }

            @Override
            public EventHeap build()
            {
                // Bundles the four chosen strategies into one Strategy, which every event handled
                // by the resulting EventHeap receives.
                return new EventHeap(new Strategy(selectionPoolStrategy, selectionStrategy, routingStrategy, fillingStrategy));
            }
        }
    }
}
