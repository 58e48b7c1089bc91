// Stand-in for the Gurobi Java API (package gurobi), backed by OR-Tools' MPSolver; see README.
package gurobi;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the parameters of the models built on it. OutputFlag is on unless set to 0, as in Gurobi.
 */
public class GRBEnv {
    private final Map<GRB.IntParam, Integer> intParams = new EnumMap<>(GRB.IntParam.class);

    public void set(GRB.IntParam param, int value) {
        intParams.put(param, value);
    }

    boolean isOutputOn() {
        return intParams.getOrDefault(GRB.IntParam.OutputFlag, 1) != 0;
    }

    public void dispose() {
    }
}
