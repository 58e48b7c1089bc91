package algorithm.impl.columngeneration.combined;

// Class that saves the coefficient, the hour of the time-series problem and the column it is supposed to 'stretch'.
public class CombinedCoeffColumn {

    /**
     * The LP value p of this column in the given hour; the column itself is kept unscaled, and
     * getMultiplied on it gives the scaled supply.
     */
    private double coefficient;

    private int hour;
    private final CombinedColumn combinedColumn;

    public CombinedCoeffColumn(double coefficient, CombinedColumn combinedColumn, int hour) {
        this.coefficient = coefficient;
        this.combinedColumn = combinedColumn;
        this.hour = hour;
    }

    public double getCoefficient() {
        return coefficient;
    }

    public CombinedColumn getCombinedColumn() {
        return combinedColumn;
    }

    public int getHour() {
        return hour;
    }

    @Override
    public String toString() {
        return "CombinedCoeffColumn{" +
                "coefficient=" + coefficient +
                ", hour=" + hour +
                ", combinedColumn=" + combinedColumn +
                '}';
    }
}
