/*
 * Mirrors an instance in the shape Gson writes and reads, one field per JSON key, with getters and
 * setters that Convert uses in both directions. It holds the problem's scalar sizes, the station
 * and machines, id-only vehicles, the full distance matrix and vehicle-wide constants.
 */
package json.instance;

public class InstanceJson {
    /**
     * Stored as given; Convert does not check it against machines.length + 1.
     */
    private int vertexCount;
    private int hourCount;
    private double width;
    private double height;
    private double minVertexDistance;

    private VertexJson station;
    private MachineJson[] machines;
    /**
     * Only the array length matters when loading, where it becomes the vehicle count.
     */
    private VehicleJson[] vehicles;

    /**
     * Square of size machines + 1: row and column 0 are the station and k + 1 is machines[k];
     * entry [i][j] is the distance from i to j, which need not equal [j][i].
     */
    private double[][] distanceMatrix;
    private VehicleStaticJson vehicleStaticJson;

    public int getVertexCount() {
        return vertexCount;
    }

    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public int getHourCount() {
        return hourCount;
    }

    public void setHourCount(int hourCount) {
        this.hourCount = hourCount;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getMinVertexDistance() {
        return minVertexDistance;
    }

    public void setMinVertexDistance(double minVertexDistance) {
        this.minVertexDistance = minVertexDistance;
    }

    public VertexJson getStation() {
        return station;
    }

    public void setStation(VertexJson station) {
        this.station = station;
    }

    public MachineJson[] getMachines() {
        return machines;
    }

    public void setMachines(MachineJson[] machines) {
        this.machines = machines;
    }

    public VehicleJson[] getVehicles() {
        return vehicles;
    }

    public void setVehicles(VehicleJson[] vehicles) {
        this.vehicles = vehicles;
    }

    public double[][] getDistanceMatrix() {
        return distanceMatrix;
    }

    public void setDistanceMatrix(double[][] distanceMatrix) {
        this.distanceMatrix = distanceMatrix;
    }

    public VehicleStaticJson getVehicleStaticJson() {
        return vehicleStaticJson;
    }

    public void setVehicleStaticJson(VehicleStaticJson vehicleStaticJson) {
        this.vehicleStaticJson = vehicleStaticJson;
    }
}
