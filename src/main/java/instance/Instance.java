/*
 * Holds one problem instance: a rectangular area, a station, machines with hourly demands, and a
 * fleet of vehicles, all assembled through a staged builder. Each step interface returns the next
 * one, so calls must follow a fixed order from vertex count to build. Random station and machine
 * placement rely on the area and spacing set in earlier steps. Vehicle settings are not stored in
 * the instance but written to static fields of Vehicle, so every instance shares them and the
 * latest build wins. When machines are set, distances between all vertices are cached in each
 * vertex.
 */
package instance;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class Instance {

  /**
   * Counts the station too; random generation creates vertexCount - 1 machines.
   */
  private final int vertexCount;
  private final int hourCount;
  private final double width;
  private final double height;
  private final double minVertexDistance;
  private final Vertex station;
  private final Machine[] machines;
  private final Vehicle[] vehicles;
  /**
   * Used by the two setDefault steps. build multiplies the charge factor by the battery capacity
   * to get Vehicle.chargeRate.
   */
  private static final double DEFAULT_DISCHARGE_RATE_FACTOR = 0.1111111111111111;
  private static final double DEFAULT_CHARGE_RATE_FACTOR = 0.0011111111111111111;

  /**
   * Private, so instances come only from the step builder.
   */
  private Instance(int vertexCount, int hourCount, double width, double height,
      double minVertexDistance, Vertex station, Machine[] machines, Vehicle[] vehicles) {
    this.vertexCount = vertexCount;
    this.hourCount = hourCount;
    this.width = width;
    this.height = height;
    this.minVertexDistance = minVertexDistance;
    this.station = station;
    this.machines = machines;
    this.vehicles = vehicles;
  }

  public int getVertexCount() {
    return vertexCount;
  }

  public int getHourCount() {
    return hourCount;
  }

  public Vertex getStation() {
    return station;
  }

  /**
   * Returns the internal array, not a copy.
   */
  public Machine[] getMachines() {
    return machines;
  }

  public Vehicle[] getVehicles() {
    return vehicles;
  }

  public double getHeight() {
    return height;
  }

  public double getWidth() {
    return width;
  }

  public double getMinVertexDistance() {
    return minVertexDistance;
  }

  public static final class Builder {

    private Builder() {
    }

    public static VertexCountStep getStepBuilder() {
      return new StepBuilder();
    }

    /**
     * A single object implements every step and returns itself, narrowing its type with each call
     * so that the compiler enforces the order. Fields keep Java defaults until their step runs.
     */
    private static class StepBuilder implements VertexCountStep, HourCountStep, HeightStep,
        WidthStep, MinVertexDistanceStep, StationStep, MachineStep, VehicleCapacityStep,
        BatteryCapacityStep, ChargeRateFactorStep, DischargeRateFactorStep, VehicleStep, BuildStep {

      private int vertexCount;
      private int hourCount;
      private double width;
      private double height;
      private double minVertexDistance;
      private Vertex station;
      private Machine[] machines;
      private Vehicle[] vehicles;

      @Override
      public HourCountStep setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
        return this;
      }

      @Override
      public WidthStep setHourCount(int hourCount) {
        this.hourCount = hourCount;
        return this;
      }

      @Override
      public HeightStep setWidth(double width) {
        this.width = width;
        return this;
      }

      @Override
      public MinVertexDistanceStep setHeight(double height) {
        this.height = height;
        return this;
      }

      @Override
      public StationStep setMinVertexDistance(double minVertexDistance) {
        this.minVertexDistance = minVertexDistance;
        return this;
      }

      @Override
      public MachineStep setStation(Vertex station) {
        this.station = station;
        return this;
      }

      @Override
      public MachineStep setStationRandom() {
        this.station = new Vertex(0, getRandomDoubleFromRange(0, width),
            getRandomDoubleFromRange(0, height));
        return this;
      }

      /**
       * Takes the given machines as they are, with no check against vertexCount, then caches all
       * distances.
       */
      @Override
      public VehicleCapacityStep setMachines(Machine[] machines) {
        this.machines = machines;
        setVertexDistances();
        return this;
      }

      @Override
      public VehicleCapacityStep setMachinesCapacityRange(int from, int to) {
        // Rejection sampling: a random point is kept only if its Manhattan distance to the station
        // and to every machine placed so far is at least minVertexDistance. Because i advances
        // only on a kept point, the area must have room for all points, or the loop keeps drawing.
        Machine[] machines = new Machine[vertexCount - 1];
        for (int i = 0; i < machines.length; ) {
          boolean cont = false;
          double xPos = getRandomDoubleFromRange(0, width);
          double yPos = getRandomDoubleFromRange(0, height);
          if (station.computeDistance(xPos, yPos) < minVertexDistance) {
            continue;
          }
          for (int k = 0; k < i; k++) {
            if (machines[k].computeDistance(xPos, yPos) < minVertexDistance) {
              cont = true;
              break;
            }
          }
          if (cont) {
            continue;
          }
          // Each hour's demand is uniform in [from, to] inclusive, because the bound passed on is
          // exclusive; from 2 and to 5 gives values 2 through 5. Capacity is set to to, so no
          // generated demand exceeds capacity.
          int[] demands = new int[hourCount];
          for (int j = 0; j < hourCount; j++) {
            demands[j] = getRandomIntFromRange(from, to + 1);
          }
          // Ids start at 1 because the station holds 0.
          machines[i] = new Machine(i + 1, xPos, yPos, to, demands);
          i++;
        }
        this.machines = machines;
        setVertexDistances();
        return this;
      }

      /**
       * Fills each vertex's distance map in both directions: the station to itself, the station
       * and each machine, and every machine pair. Since j starts at i, each machine also stores
       * its zero distance to itself. With n machines this gives (n+1)*(n+1) entries across all
       * maps; for example, 3 machines give 16.
       */
      private void setVertexDistances() {
        station.setDistanceTo(station, station.computeDistanceToVertex(station));
        for (int i = 0; i < machines.length; i++) {
          double distanceStation = machines[i].computeDistanceToVertex(station);
          station.setDistanceTo(machines[i], distanceStation);
          machines[i].setDistanceTo(station, distanceStation);
          for (int j = i; j < machines.length; j++) {
            double distanceVertex = machines[i].computeDistanceToVertex(machines[j]);
            machines[i].setDistanceTo(machines[j], distanceVertex);
            machines[j].setDistanceTo(machines[i], distanceVertex);
          }
        }
      }

      @Override
      public BatteryCapacityStep setVehicleCapacity(int materialCapacity) {
        // This step and the next three write static Vehicle fields, so they affect every Vehicle,
        // including those of instances built earlier.
        Vehicle.setMaterialCapacityGlobal(materialCapacity);
        return this;
      }

      @Override
      public ChargeRateFactorStep setBatteryCapacity(double batteryCapacity) {
        Vehicle.setBatteryCapacity(batteryCapacity);
        return this;
      }

      @Override
      public DischargeRateFactorStep setChargeRateFactor(double chargeRateFactor) {
        Vehicle.setChargeRateFactor(chargeRateFactor);
        return this;
      }

      @Override
      public DischargeRateFactorStep setDefaultChargeRateFactor() {
        Vehicle.setChargeRateFactor(DEFAULT_CHARGE_RATE_FACTOR);
        return this;
      }

      @Override
      public VehicleStep setDischargeRateFactor(double dischargeRateFactor) {
        Vehicle.setDischargeRateFactor(dischargeRateFactor);
        return this;
      }

      @Override
      public VehicleStep setDefaultDischargeRateFactor() {
        Vehicle.setDischargeRateFactor(DEFAULT_DISCHARGE_RATE_FACTOR);
        return this;
      }

      @Override
      public BuildStep setVehicleCount(int vehicleCount) {
        Vehicle[] vehicles = new Vehicle[vehicleCount];
        for (int i = 0; i < vehicles.length; i++) {
          // Each vehicle starts with a full battery, read from the static capacity set in an
          // earlier step. Vehicle ids start at 0.
          vehicles[i] = new Vehicle(i, Vehicle.batteryCapacity);
        }
        this.vehicles = vehicles;
        return this;
      }

      @Override
      public Instance build() {
        // The charge rate is derived here, once both of its inputs are set; a battery capacity of
        // 100 with the default factor gives a chargeRate of about 0.111.
        Vehicle.setChargeRate(Vehicle.batteryCapacity * Vehicle.chargeRateFactor);
        return new Instance(vertexCount, hourCount, width, height, minVertexDistance,
            station, machines, vehicles);
      }

      private double getRandomDoubleFromRange(double from, double to) {
        // Creates a new Random on every call; the result lies in [from, to).
        Random random = new Random();
        return from + random.nextDouble() * (to - from);
      }

      private int getRandomIntFromRange(int from, int to) {
        // The upper bound is exclusive, so this returns from through to - 1.
        return ThreadLocalRandom.current().nextInt(from, to);
      }
    }

    /**
     * Each step interface exposes only the next setter or setters, so skipping or reordering a
     * step does not compile.
     */
    public interface VertexCountStep {

      HourCountStep setVertexCount(int vertexCount);
    }

    public interface HourCountStep {

      WidthStep setHourCount(int hourCount);
    }

    public interface WidthStep {

      HeightStep setWidth(double width);
    }

    public interface HeightStep {

      MinVertexDistanceStep setHeight(double height);
    }

    public interface MinVertexDistanceStep {

      StationStep setMinVertexDistance(double minVertexDistance);
    }

    public interface StationStep {

      MachineStep setStation(Vertex station);

      MachineStep setStationRandom();
    }

    public interface MachineStep {

      VehicleCapacityStep setMachines(Machine[] machines);

      VehicleCapacityStep setMachinesCapacityRange(int from, int to);
    }

    public interface VehicleCapacityStep {

      BatteryCapacityStep setVehicleCapacity(int materialCapacity);
    }

    public interface BatteryCapacityStep {

      ChargeRateFactorStep setBatteryCapacity(double batteryCapacity);
    }

    public interface ChargeRateFactorStep {

      DischargeRateFactorStep setChargeRateFactor(double chargeRateFactor);

      DischargeRateFactorStep setDefaultChargeRateFactor();
    }

    public interface DischargeRateFactorStep {

      VehicleStep setDischargeRateFactor(double dischargeRateFactor);

      VehicleStep setDefaultDischargeRateFactor();
    }

    public interface VehicleStep {

      BuildStep setVehicleCount(int vehicleCount);
    }

    public interface BuildStep {

      Instance build();
    }
  }
}
