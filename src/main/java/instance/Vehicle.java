/*
 * A vehicle keeps only its id and current battery level. Capacity, charge and discharge settings
 * are static, shared by all vehicles, and set by the instance builder. The charge methods turn a
 * battery deficit into time using chargeRate and then update the level.
 */
package instance;

public class Vehicle {

  private final int id;
  private double currentBatteryCapacity;
  public static int materialCapacityGlobal;
  public static double batteryCapacity;
  public static double chargeRateFactor;
  public static double dischargeRateFactor;
  public static double chargeRate;
  public static final double speedMax = 5.4;
  public static final double speed = 1;
  public static final double speedMin = 1.8;

  public Vehicle(int id, double currentBatteryCapacity) {
    this.id = id;
    this.currentBatteryCapacity = currentBatteryCapacity;
  }

  public int getId() {
    return id;
  }

  public double getCurrentBatteryCapacity() {
    return currentBatteryCapacity;
  }

  /**
   * Returns the time needed to fill the deficit and sets the level to full; capacity 100, level 40
   * and chargeRate 0.5 give 120.
   */
  public double chargeToFullCapacity() {
    double capacityToCharge = getCapacityToCharge();
    double timeToCharge = capacityToCharge / chargeRate;
    currentBatteryCapacity = batteryCapacity;
    return timeToCharge;
  }

  /**
   * Charges for the remaining hour time or until full, whichever is shorter, and returns that
   * time. For example, a deficit of 60 at rate 0.5 needs 120, so with 50 left it adds 25 and
   * returns 50.
   */
  public double chargeToHourEnd(double timeToHourEnd) {
    double timeToChargeFully = getCapacityToCharge() / chargeRate;
    double timeNeeded = Math.min(timeToHourEnd, timeToChargeFully);
    double capacityCharged = timeNeeded * chargeRate;
    currentBatteryCapacity += capacityCharged;
    return timeNeeded;
  }

  public void setCurrentBatteryCapacity(double currentBatteryCapacity) {
    this.currentBatteryCapacity = currentBatteryCapacity;
  }

  static void setMaterialCapacityGlobal(int materialCapacity) {
    Vehicle.materialCapacityGlobal = materialCapacity;
  }

  public void consumeBattery(double consumed) {
    currentBatteryCapacity -= consumed;
  }

  /**
   * Reads the static capacity, so the deficit follows whatever value the builder last set.
   */
  public double getCapacityToCharge() {
    return batteryCapacity - currentBatteryCapacity;
  }

  static void setBatteryCapacity(double batteryCapacity) {
    Vehicle.batteryCapacity = batteryCapacity;
  }

  static void setChargeRateFactor(double chargeRateFactor) {
    Vehicle.chargeRateFactor = chargeRateFactor;
  }

  static void setDischargeRateFactor(double dischargeRateFactor) {
    Vehicle.dischargeRateFactor = dischargeRateFactor;
  }

  public static void setChargeRate(double chargeRate) {
    Vehicle.chargeRate = chargeRate;
  }
}
