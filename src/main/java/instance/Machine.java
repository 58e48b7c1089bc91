/*
 * A machine is a vertex with a material capacity, one demand per hour, and a current fill level.
 * The fill level starts at 0 and changes through fillMaterial or setCurrentState. Needed material
 * is measured against that level, and the nested comparator orders machines by it.
 */
package instance;

import java.util.Comparator;

import json.instance.MachineJson;

public class Machine extends Vertex {

  private final int capacity;
  private final int[] demands;
  private int currentState;

  public Machine(int id, double xPos, double yPos, int capacity, int[] demands) {
    super(id, xPos, yPos);
    this.capacity = capacity;
    this.demands = demands;
  }

  public Machine(MachineJson machineJson) {
    super(machineJson.getId(), machineJson.getxPos(), machineJson.getyPos());
    this.capacity = machineJson.getCapacity();
    this.demands = machineJson.getDemandsCopy();
  }

  public int getCapacity() {
    return this.capacity;
  }

  /**
   * Returns the array itself, so writing into it changes this machine's demands.
   */
  public int[] getDemands() {
    return demands;
  }

  public int getDemandAtHour(int hour) {
    return demands[hour];
  }

  public int getCurrentState() {
    return currentState;
  }

  /**
   * Negative when the machine already holds more than the hour's demand; for example, demand 4 and
   * state 6 give -2.
   */
  public int getMaterialNeeded(int hour) {
    return (demands[hour] - currentState);
  }

  public int getMaxMaterialNeeded() {
    return (capacity - currentState);
  }

  public void setCurrentState(int currentState) {
    this.currentState = currentState;
  }

  public void fillMaterial(int material) {
    currentState += material;
  }


  public static class MachineComparator implements Comparator<Machine> {

    private int hourIndex;

    public MachineComparator(int hourIndex) {
      this.hourIndex = hourIndex;
    }

    @Override
    public int compare(Machine t1, Machine t2) {
      // The arguments are swapped to sort in descending order: needs of 5 and 3 put the 5 first.
      return Integer.compare(t2.getMaterialNeeded(hourIndex), t1.getMaterialNeeded(hourIndex));
    }
  }
}
