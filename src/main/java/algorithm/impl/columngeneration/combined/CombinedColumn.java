/*
 * Stores one master-problem column: the travel time of a tour, the amounts it delivers (entry 0
 * holds the battery use and entries 1 onward hold the machines, as the pricing problem fills them)
 * and a 0/1 visit indicator per machine, one entry shorter than the vector.
 */
package algorithm.impl.columngeneration.combined;

import java.util.Arrays;

// Class that represents a column from the master problem.
public class CombinedColumn {
    private double timeNeeded;
    private double[] vector;
    private int[] vectorIndicator;

    public CombinedColumn(double timeNeeded, double[] suppliedMaterial, int[] vectorIndicator) {
        this.timeNeeded = timeNeeded;
        this.vector = suppliedMaterial;
        this.vectorIndicator = vectorIndicator;
    }

    @Override
    public String toString() {
        return "CombinedColumn{" +
                "timeNeeded=" + timeNeeded +
                ", vector=" + Arrays.toString(vector) +
                ", vectorIndicator=" + Arrays.toString(vectorIndicator) +
                '}';
    }

    public double getTimeNeeded() {
        return timeNeeded;
    }

    public double[] getVector() {
        return vector;
    }

    public int[] getVectorIndicator() {
        return vectorIndicator;
    }

    // Return a copy of this column with time and vector multiplied by p.
    public CombinedColumn getMultiplied(double p) {
        double timeNeeded = this.timeNeeded * p;
        double[] vector = new double[this.vector.length];

        for (int i = 0; i < this.vector.length; i++) {
            vector[i] = this.vector[i] * p;
        }

        // Only time and vector are scaled, and the indicator array is reused as is; e.g. p = 2
        // turns time 10 and vector [3, 5] into 20 and [6, 10].
        return new CombinedColumn(timeNeeded, vector, vectorIndicator);
    }
}
