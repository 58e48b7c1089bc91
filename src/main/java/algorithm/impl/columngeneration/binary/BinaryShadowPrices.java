/*
 * Holds the master problem's duals: psi per machine and hour, pi, omega and gamma per hour;
 * getters return the stored arrays themselves.
 */
package algorithm.impl.columngeneration.binary;

public class BinaryShadowPrices {
    private double[][] psi;
    private double[] pi;
    private double[] gamma;
    private double[] omega;

    /**
     * Arguments come as psi, pi, omega, gamma, unlike the field order.
     */
    public BinaryShadowPrices(double[][] psi, double[] pi, double[] omega, double[] gamma) {
        this.psi = psi;
        this.pi = pi;
        this.gamma = gamma;
        this.omega = omega;
    }

    public double[][] getPsi() {
        return psi;
    }

    public double[] getPi() {
        return pi;
    }

    public double[] getGamma() {
        return gamma;
    }

    public double[] getOmega() {
        return omega;
    }
}
