/*
 * Holds the duals that CombinedPrimal reads and CombinedPricingProblem sums over hours: psi goes
 * with the demand rows, pi with the capacity rows, gamma with the hourly time limit and omega with
 * the visit-count rows.
 */
package algorithm.impl.columngeneration.combined;

// Dual values of the master problem constraints, indexed by [machine][hour] or [hour].
public class CombinedShadowPrices {
    private double[][] psi;
    private double[][] pi;
    private double[] gamma;

    private double[][] omega;

    public CombinedShadowPrices(double[][] psi, double[][] pi, double[] gamma, double[][] omega) {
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

    public double[][] getOmega() {
        return omega;
    }
}
