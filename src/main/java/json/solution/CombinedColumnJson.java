/*
 * Stores one column's coefficient, hour, time needed and its two arrays exactly as passed to the
 * constructor.
 */
package json.solution;

public class CombinedColumnJson {

    private double coefficient;
    private int hour;
    private double timeNeeded;
    private double[] vector;
    private int[] vectorIndicator;

    public CombinedColumnJson(double coefficient, int hour, double timeNeeded, double[] vector, int[] vectorIndicator) {
        this.coefficient = coefficient;
        this.hour = hour;
        this.timeNeeded = timeNeeded;
        // The arrays are kept by reference, not copied, so later changes by the caller show up
        // here.
        this.vector = vector;
        this.vectorIndicator = vectorIndicator;
    }
}
