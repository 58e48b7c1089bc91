/*
 * Pairs the time a column takes with its coefficient vector. Both are set only in the constructor
 * and read through getters, and toString prints both.
 */
package algorithm.impl.columngeneration;

import java.util.Arrays;

/**
 * A column of the master problems: index 0 of the vector is battery used and index i + 1 is
 * material for machine i. The vector is stored as passed.
 */
public class Column {
    private double timeNeeded;
    private double[] vector;

    public Column(double timeNeeded, double[] vector) {
        this.timeNeeded = timeNeeded;
        this.vector = vector;
    }

    public double getTimeNeeded() {
        return timeNeeded;
    }

    public double[] getVector() {
        return vector;
    }

    @Override
    public String toString() {
        return "Column{" +
                "timeNeeded=" + timeNeeded +
                ", vector=" + Arrays.toString(vector) +
                '}';
    }
}
