/*
 * Snapshot of one machine's id, position, capacity and demands, built from a Machine when saving
 * and handed to Machine's constructor when loading.
 */
package json.instance;

import instance.Machine;

public class MachineJson {
    private int id;
    private double xPos;
    private double yPos;
    private int capacity;
    private int[] demands;

    public MachineJson(Machine machine) {
        id = machine.getId();
        xPos = machine.getXPos();
        yPos = machine.getYPos();
        capacity = machine.getCapacity();
        // Copying means later changes to the machine's demand array do not alter what is saved.
        demands = new int[machine.getDemands().length];
        System.arraycopy(machine.getDemands(), 0, demands, 0, machine.getDemands().length);
    }

    public int getId() {
        return id;
    }

    public double getxPos() {
        return xPos;
    }

    public double getyPos() {
        return yPos;
    }

    public int getCapacity() {
        return capacity;
    }

    public int[] getDemands() {
        return demands;
    }

    /**
     * Unlike getDemands, which returns the stored array, this returns a fresh one the caller may
     * modify.
     */
    public int[] getDemandsCopy() {
        int[] demandsCopy = new int[demands.length];
        System.arraycopy(demands, 0, demandsCopy, 0, demands.length);
        return demandsCopy;
    }
}
