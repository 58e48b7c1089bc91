/*
 * Pairs a label with a mean and standard deviation and orders instances by mean alone.
 */
package json;

/**
 * Holds a named mean and standard deviation.
 */
public class Stat implements Comparable<Stat> {
    private String name;
    private double mean;
    private double stdev;

    public Stat(String name, double mean, double stdev) {
        this.name = name;
        this.mean = mean;
        this.stdev = stdev;
    }

    /**
     * Sorts ascending by mean; name and stdev are ignored, so two stats with equal means compare
     * as equal, and Double.compare places NaN after every number.
     */
    @Override
    public int compareTo(Stat o) {
        return Double.compare(this.getMean(), o.getMean());
    }

    public String getName() {
        return name;
    }

    public double getMean() {
        return mean;
    }

    public double getStdev() {
        return stdev;
    }

    @Override
    public String toString() {
        return "Stat{" +
                "name='" + name + '\'' +
                ", mean=" + mean +
                ", stdev=" + stdev +
                '}';
    }
}
