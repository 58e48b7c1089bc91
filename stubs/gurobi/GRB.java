// Stand-in for the Gurobi Java API (package gurobi), backed by OR-Tools' MPSolver; see README.
package gurobi;

/**
 * Constants of the stand-in: variable types, senses, model senses and the attributes and
 * parameters that the project reads or sets.
 */
public class GRB {
    public static final char BINARY = 'B';
    public static final char CONTINUOUS = 'C';
    public static final char INTEGER = 'I';

    public static final char EQUAL = '=';
    public static final char LESS_EQUAL = '<';
    public static final char GREATER_EQUAL = '>';

    public static final int MINIMIZE = 1;
    public static final int MAXIMIZE = -1;

    public static final int OPTIMAL = 2;
    public static final int INFEASIBLE = 3;
    public static final int UNBOUNDED = 5;
    public static final int NUMERIC = 12;

    /**
     * Bounds at or above 1e30 count as infinite.
     */
    public static final double INFINITY = 1e100;

    public enum IntParam { OutputFlag, LazyConstraints }

    public enum DoubleAttr { ObjVal, X, Pi }

    public enum IntAttr { Status, SolCount }

    public static class Callback {
        public static final int MIPSOL = 4;
    }
}
