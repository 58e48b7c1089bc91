/*
 * Serves as the abstract base for per-event records. Each subclass passes up the event's name,
 * event type name, start time, time needed and vehicle id, which are stored unchanged.
 */
package json.solution;

public abstract class ResultJson {

    private String name;
    private String eventType;
    private double startTime;
    private double timeNeeded;
    private int vehicleId;

    public ResultJson(String name, String eventType, double startTime, double timeNeeded, int vehicleId) {
        this.name = name;
        this.eventType = eventType;
        this.startTime = startTime;
        this.timeNeeded = timeNeeded;
        this.vehicleId = vehicleId;
    }
}
