/*
 * Holds the four dual arrays from one Primal solve, psi and pi per index and hour, gamma and omega
 * per hour, which PricingProblem reads to score a new column.
 */
package algorithm.impl.columngeneration;

public class ShadowPrices {
    private double[][] psi;
    private double[][] pi;
    private double[] gamma;
    private double[] omega;

    public ShadowPrices(double[][] psi, double[][] pi, double[] gamma, double[] omega) {
        this.psi = psi;
        this.pi = pi;
        this.gamma = gamma;
        this.omega = omega;
    }

    public double[][] getPsi() {
        return psi;
    }

    public double[][] getPi() {
        return pi;
    }

    public double[] getGamma() {
        return gamma;
    }

    public double[] getOmega() {
        return omega;
    }
}
