/*
 * Describes one chosen column: how much time it needs, how much material it supplies to each
 * target and which hour it is scheduled in. The constructor sets all three values, which are read
 * back through getters and printed by toString.
 */
package algorithm.impl.columngeneration.assignment;

import java.util.Arrays;

public class ResultColumn {
    private double timeNeeded;
    /**
     * Index 0 holds the bat amount and index j+1 holds machine j's delivery; the array is stored
     * as passed in.
     */
    private double[] vector;
    private int period;

    public ResultColumn(double timeNeeded, double[] vector, int period) {
        this.timeNeeded = timeNeeded;
        this.vector = vector;
        this.period = period;
    }

    @Override
    public String toString() {
        return "ResultColumn{" +
                "timeNeeded=" + timeNeeded +
                ", vector=" + Arrays.toString(vector) +
                ", period=" + period +
                '}';
    }

    public double getTimeNeeded() {
        return timeNeeded;
    }

    public double[] getVector() {
        return vector;
    }

    public int getPeriod() {
        return period;
    }
}
