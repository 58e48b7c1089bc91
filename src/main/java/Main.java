/*
 * Turns a command line into one run of the forklift planning tools and returns a process status.
 * run picks the command from the first word and checks the argument count. Each command loads or
 * builds an instance through Save, solves it with an event heap, column generation or a test
 * routine, and saves or prints the result. A strategy word is parsed by getEventHeap everywhere it
 * appears. The column-generation commands all start from a feasible event-heap seed; plain and
 * binary then share one pricing loop, each with its own master and pricing problem. Every expected
 * failure becomes an exception that run turns into status 1.
 */
import algorithm.Solution;
import algorithm.impl.columngeneration.Column;
import algorithm.impl.columngeneration.ColumnSolution;
import algorithm.impl.columngeneration.Init;
import algorithm.impl.columngeneration.PricingProblem;
import algorithm.impl.columngeneration.Primal;
import algorithm.impl.columngeneration.Test;
import algorithm.impl.columngeneration.assignment.Assignment;
import algorithm.impl.columngeneration.assignment.AssignmentSolution;
import algorithm.impl.columngeneration.binary.BinaryPricingProblem;
import algorithm.impl.columngeneration.binary.BinaryPrimal;
import algorithm.impl.columngeneration.combined.CombinedColumn;
import algorithm.impl.columngeneration.combined.CombinedPrimal;
import algorithm.impl.columngeneration.integer.IntegerPrimal;
import algorithm.impl.eventheap.EventHeap;

import instance.Instance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.DoubleSupplier;
import java.util.function.Function;

import json.Save;
import json.Stat;

/**
 * The start: parses the arguments and hands on to the existing code. File names are relative to
 * json.Save's folder.
 */
public class Main {

    /**
     * Appended to every argument-count error so a wrong call shows all commands; the lines are
     * joined with the platform's line separator.
     */
    private static final String USAGE = String.join(System.lineSeparator(),
            "usage:",
            "  generate <file> <vertexCount> <hourCount> <width> <height> <minVertexDistance> <demandFrom> <demandTo> <vehicleCapacity> <batteryCapacity> <vehicleCount>",
            "  eventheap <instanceFile> <solutionFile> <strategy>",
            "  compare <instanceFile> <runs> <strategy>...",
            "  show <solutionFile>",
            "  tsp <n>",
            "  op <n>",
            "  combined <instanceFile> <strategy> <columnSolutionFile> <assignmentFile>",
            "  plain <instanceFile> <strategy>",
            "  binary <instanceFile> <strategy>",
            "a strategy is <pool>-<selection>-<filling>: pool demand|random, selection ilp|subset|largest|random|k<N>, filling even|random");

    public static void main(String[] args) {
        // MainTest calls run directly, which returns the status instead of ending the JVM; only
        // main exits.
        System.exit(run(args));
    }

    /**
     * Runs one command and returns the exit status: 0 when done, 1 on wrong use, with a one-line
     * message.
     */
    static int run(String[] args) {
        try {
            // Checked before args[0] is read, so an empty command line gives the usage message and
            // status 1 rather than an array index error.
            checkArgumentCount(args.length > 0);
            switch (args[0]) {
                case "generate" -> generate(args);
                case "eventheap" -> eventHeap(args);
                case "compare" -> compare(args);
                case "show" -> {
                    checkArgumentCount(args.length == 2);
                    // What is printed is the loaded solution's toString; MainTest expects it to
                    // equal the saved file once trailing whitespace is stripped.
                    System.out.println(Save.loadSolution(args[1]));
                }
                case "tsp" -> {
                    checkArgumentCount(args.length == 2);
                    // Integer.parseInt throws NumberFormatException, a subclass of
                    // IllegalArgumentException, so a non-numeric n also ends with status 1.
                    Test.tspTest(Integer.parseInt(args[1]));
                }
                case "op" -> {
                    checkArgumentCount(args.length == 2);
                    Test.opTest(Integer.parseInt(args[1]));
                }
                case "combined" -> combined(args);
                case "plain" -> plain(args);
                case "binary" -> binary(args);
                default -> throw new IllegalArgumentException("unknown command: " + args[0]);
            }
            return 0;
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // Only the message is printed, without a stack trace; for a count error it already
            // carries USAGE.
            System.err.println(e.getMessage());
            return 1;
        }
    }

    private static void checkArgumentCount(boolean countIsRight) {
        if (!countIsRight) {
            throw new IllegalArgumentException("wrong number of arguments" + System.lineSeparator() + USAGE);
        }
    }

    private static void generate(String[] args) throws IOException {
        // The command word, the file and ten numbers make twelve arguments.
        checkArgumentCount(args.length == 12);
        // The step builder fixes the order of the setters; args[7] and args[8] (demandFrom,
        // demandTo) go to setMachinesCapacityRange, while the station position and the charge and
        // discharge rates take random or default values with no arguments.
        Instance instance = Instance.Builder.getStepBuilder()
                .setVertexCount(Integer.parseInt(args[2]))
                .setHourCount(Integer.parseInt(args[3]))
                .setWidth(Double.parseDouble(args[4]))
                .setHeight(Double.parseDouble(args[5]))
                .setMinVertexDistance(Double.parseDouble(args[6]))
                .setStationRandom()
                .setMachinesCapacityRange(Integer.parseInt(args[7]), Integer.parseInt(args[8]))
                .setVehicleCapacity(Integer.parseInt(args[9]))
                .setBatteryCapacity(Double.parseDouble(args[10]))
                .setDefaultChargeRateFactor()
                .setDefaultDischargeRateFactor()
                .setVehicleCount(Integer.parseInt(args[11]))
                .build();
        Save.saveInstance(instance, "", args[1]);
        // The machine count is printed because it can differ from vertexCount: in MainTest a
        // vertexCount of 6 gives 5 machines.
        System.out.println("Saved instance " + args[1] + " with " + instance.getMachines().length + " machines");
    }

    private static void eventHeap(String[] args) throws IOException {
        checkArgumentCount(args.length == 4);
        Instance instance = Save.loadInstance(args[1]);
        // The strategy is parsed before anything is solved, so a bad strategy fails with status 1
        // and no solution file is written.
        Solution solution = getEventHeap(args[3]).solve(instance);
        Save.saveSolution(solution, "", args[2]);
        // The solution is saved even when it is infeasible; only the printed flag shows that.
        System.out.println("Feasible: " + solution.isFeasible() + ", objective: " + solution.getObjectiveValue());
    }

    /**
     * Solves the instance runs times with each strategy and prints a Stat of the feasible runs'
     * objectives per strategy, sorted by mean.
     */
    private static void compare(String[] args) throws IOException {
        // At least one strategy must follow the instance file and the run count.
        checkArgumentCount(args.length >= 4);
        Instance instance = Save.loadInstance(args[1]);
        int runs = Integer.parseInt(args[2]);
        List<Stat> stats = new ArrayList<>();
        // The counts are keyed by the Stat object so they stay with each Stat after the sort
        // reorders the list.
        Map<Stat, Integer> feasibleRuns = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            EventHeap eventHeap = getEventHeap(args[i]);
            List<Double> objectives = new ArrayList<>();
            for (int run = 0; run < runs; run++) {
                Solution solution = eventHeap.solve(instance);
                if (solution.isFeasible()) {
                    objectives.add(solution.getObjectiveValue());
                }
            }
            // Only feasible runs count; with none, average() is empty and mean is NaN. Example:
            // objectives 10 and 14 give a mean of 12.
            double mean = objectives.stream().mapToDouble(Double::doubleValue).average().orElse(Double.NaN);
            // The population variance, dividing by the number of feasible runs: for 10 and 14 it
            // is (4 + 4) / 2 = 4, so the printed spread is 2. With no feasible run it is NaN.
            double variance = objectives.stream().mapToDouble(o -> (o - mean) * (o - mean)).average().orElse(Double.NaN);
            Stat stat = new Stat(args[i], mean, Math.sqrt(variance));
            stats.add(stat);
            feasibleRuns.put(stat, objectives.size());
        }
        // Sorting uses Stat's natural order.
        Collections.sort(stats);
        for (Stat stat : stats) {
            System.out.println(stat + ", feasible runs: " + feasibleRuns.get(stat) + " of " + runs);
        }
    }

    /**
     * Builds the event heap of a strategy written as pool-selection-filling, e.g. demand-ilp-even.
     */
    private static EventHeap getEventHeap(String strategy) {
        // "demand-k12-even" splits into "demand", "k12" and "even"; anything with more or fewer
        // parts is refused.
        String[] words = strategy.split("-");
        if (words.length != 3) {
            throw new IllegalArgumentException("unknown strategy: " + strategy);
        }
        EventHeap.Builder.SelectionStep selectionStep = switch (words[0]) {
            case "demand" -> EventHeap.Builder.getStepBuilder().setDemandSortSelectionPool();
            case "random" -> EventHeap.Builder.getStepBuilder().setRandomSortSelectionPool();
            default -> throw new IllegalArgumentException("unknown selection pool: " + words[0]);
        };
        EventHeap.Builder.RoutingStep routingStep = switch (words[1]) {
            case "ilp" -> selectionStep.setIlpSelection();
            case "subset" -> selectionStep.setSubsetSelection();
            case "largest" -> selectionStep.setLargestDemandSelection();
            case "random" -> selectionStep.setRandomSelection();
            default -> {
                // Accepts k followed by a positive integer with no leading zero, so "k0" and "k05"
                // are refused; a number too large for int still fails in parseInt, and that also
                // ends with status 1.
                if (!words[1].matches("k[1-9][0-9]*")) {
                    throw new IllegalArgumentException("unknown selection: " + words[1]);
                }
                // substring(1) drops the k: "k12" gives a subset size of 12.
                yield selectionStep.setKElemSubsetSelection(Integer.parseInt(words[1].substring(1)));
            }
        };
        // Routing is always TSP; no strategy word selects it.
        EventHeap.Builder.FillingStep fillingStep = routingStep.setTspRouting();
        return switch (words[2]) {
            case "even" -> fillingStep.setEvenFilling().build();
            case "random" -> fillingStep.setRandomFilling().build();
            default -> throw new IllegalArgumentException("unknown filling: " + words[2]);
        };
    }

    /**
     * The first columns, from the event heap's solution with the given strategy.
     */
    private static ArrayList<CombinedColumn> getSeedColumns(Instance instance, String strategy) {
        // Each call builds a fresh event heap, so with random parts two calls can give different
        // seeds.
        Solution solution = getEventHeap(strategy).solve(instance);
        if (!solution.isFeasible()) {
            throw new IllegalStateException("the seed of " + strategy + " is not feasible");
        }
        System.out.println("Seed objective: " + solution.getObjectiveValue());
        // Init puts the charging column last, after one column per ride.
        return Init.getSeedColumns(instance, solution);
    }

    private static void combined(String[] args) throws IOException {
        checkArgumentCount(args.length == 5);
        Instance instance = Save.loadInstance(args[1]);
        // The seed list is passed straight into the iteration, which starts its master from these
        // columns.
        ColumnSolution columnSolution = CombinedPrimal.primalPricingIteration(instance, getSeedColumns(instance, args[2]));
        // An infeasible master ends with status 1 before any file is written.
        if (!columnSolution.isFeasible()) {
            throw new IllegalStateException("the master has no solution with the seed of " + args[2]);
        }
        // The column solution is saved before the assignment is solved, and only when the master
        // was feasible.
        Save.saveColumnSolution(columnSolution, "", args[3]);
        AssignmentSolution assignmentSolution = Assignment.solve(instance, columnSolution);
        Save.saveAssignmentSolution(assignmentSolution, "", args[4]);
        System.out.println("LP objective: " + columnSolution.getObjectiveValue());
        System.out.println("Assignment feasible: " + assignmentSolution.isFeasible()
                + ", objective: " + assignmentSolution.getObjectiveValue());
    }

    private static void plain(String[] args) throws IOException {
        checkArgumentCount(args.length == 3);
        Instance instance = Save.loadInstance(args[1]);
        List<Column> columns = new ArrayList<>();
        // Plain columns keep the material amounts and drop the indicator array; the vector goes
        // into the Column as CombinedColumn returns it.
        for (CombinedColumn column : getSeedColumns(instance, args[2])) {
            columns.add(new Column(column.getTimeNeeded(), column.getVector()));
        }
        PricingProblem pricingProblem = new PricingProblem(instance);
        // The master is Primal and the pricing PricingProblem; getObjective is read after each
        // solve, so the supplier reports the pricing just run.
        generateColumns(instance, args[2], columns, new Primal(instance)::solve, pricingProblem::solve,
                pricingProblem::getObjective);
        IntegerPrimal integerPrimal = new IntegerPrimal(instance);
        // A last integer master over every column the loop kept; MainTest expects its objective to
        // be no worse than the seed's.
        integerPrimal.solve(columns);
        System.out.println("Columns: " + columns.size() + ", integer objective: " + integerPrimal.getLastObjectiveValue());
    }

    private static void binary(String[] args) throws IOException {
        checkArgumentCount(args.length == 3);
        Instance instance = Save.loadInstance(args[1]);
        List<Column> columns = new ArrayList<>();
        for (CombinedColumn column : getSeedColumns(instance, args[2])) {
            // Binary columns keep the battery entry at 0 and put each machine's 0/1 indicator at i
            // + 1 in place of the amount: vector {5.5, 0, 3, 0, 1, 0} with indicators {0, 1, 0, 1,
            // 0} becomes {5.5, 0, 1, 0, 1, 0}.
            double[] vector = new double[column.getVector().length];
            vector[0] = column.getVector()[0];
            for (int i = 0; i < column.getVectorIndicator().length; i++) {
                vector[i + 1] = column.getVectorIndicator()[i];
            }
            columns.add(new Column(column.getTimeNeeded(), vector));
        }
        BinaryPricingProblem pricingProblem = new BinaryPricingProblem(instance);
        generateColumns(instance, args[2], columns, new BinaryPrimal(instance)::solve, pricingProblem::solve,
                pricingProblem::getObjective);
        // Only the column count is printed here; no integer master is solved for binary.
        System.out.println("Columns: " + columns.size());
    }

    /**
     * The loop of CombinedPrimal.primalPricingIteration: for each hour the master is solved and
     * priced; the first column with objective > 1e-10 is added and the round starts again, until
     * no hour gives one.
     */
    private static <S> void generateColumns(Instance instance, String strategy, List<Column> columns,
                                            Function<List<Column>, S> master,
                                            BiFunction<S, Integer, Column> pricing, DoubleSupplier objective) {
        // Starts true so the first round runs; each round then begins as if nothing has been
        // added.
        boolean added = true;
        while (added) {
            added = false;
            // A round stops at the first hour that adds a column, and the next round starts again
            // from hour 0 with the master solved over the enlarged list.
            for (int hour = 0; hour < instance.getHourCount() && !added; hour++) {
                // The master is solved again for every hour, so each pricing sees prices that
                // match the current columns.
                S shadowPrices = master.apply(columns);
                // A null result means the master found no solution; this shows up at once when the
                // seed cannot satisfy it.
                if (shadowPrices == null) {
                    throw new IllegalStateException("the master has no solution with the seed of " + strategy);
                }
                // The pricing is told the hour it prices; a null column means it found no solution
                // for that hour.
                Column column = pricing.apply(shadowPrices, hour);
                if (column == null) {
                    throw new IllegalStateException("the pricing of hour " + hour + " has no solution");
                }
                // Read after pricing.apply, so it is the value of this hour's column; the 1e-10
                // margin keeps values that are positive only by rounding from adding columns. The
                // loop ends only after a whole pass over all hours adds nothing.
                if (objective.getAsDouble() > 1e-10) {
                    columns.add(column);
                    added = true;
                }
            }
        }
    }
}
