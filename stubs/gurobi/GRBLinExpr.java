// Stand-in for the Gurobi Java API (package gurobi), backed by OR-Tools' MPSolver; see README.
package gurobi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A linear expression. Terms of one variable are summed as they are added, because OR-Tools'
 * setCoefficient replaces a coefficient rather than adding to it.
 */
public class GRBLinExpr {
    final Map<GRBVar, Double> terms = new LinkedHashMap<>();
    double constant;

    public void addTerm(double coeff, GRBVar var) {
        terms.merge(var, coeff, Double::sum);
    }

    public void addConstant(double constant) {
        this.constant += constant;
    }

    public void multAdd(double multiplier, GRBLinExpr expr) {
        for (Map.Entry<GRBVar, Double> term : expr.terms.entrySet()) {
            addTerm(multiplier * term.getValue(), term.getKey());
        }
        constant += multiplier * expr.constant;
    }

    /**
     * The value of this expression in the last solution.
     */
    public double getValue() throws GRBException {
        double value = constant;
        for (Map.Entry<GRBVar, Double> term : terms.entrySet()) {
            value += term.getValue() * term.getKey().get(GRB.DoubleAttr.X);
        }
        return value;
    }
}
