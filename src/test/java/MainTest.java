/*
 * Drives Main.run end to end with real files. Fixed instances are saved once before all tests, and
 * each test captures standard output, checks the exit status and pulls numbers from the printed
 * text or the saved JSON with regular expressions. Tests that generate an instance use their own
 * file names, so the shared fixtures are not overwritten. The column-generation commands must end
 * no worse than their event-heap seed, and the far instance must make each of them exit with
 * status 1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import instance.Instance;
import instance.Machine;
import instance.TestInstances;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import json.Save;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each command through Main, as a user calls it. Files land in ../instances/ as for the jar.
 */
class MainTest {

    /**
     * Must match Save's folder, because several tests read saved files from here directly.
     */
    private static final Path INSTANCES = Path.of("../instances");

    @BeforeAll
    static void saveFixedInstances() throws IOException {
        // Static and @BeforeAll, so it runs once; the compare, show, eventheap refusal and
        // column-generation tests all read these two files.
        Save.saveInstance(TestInstances.small(1), "", "test-small.json");
        Save.saveInstance(TestInstances.far(), "", "test-far.json");
    }

    /**
     * Runs Main with the arguments, expects the status and returns what it printed.
     */
    private static String run(int expectedStatus, String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on so everything printed is in the buffer; only System.out is captured, so
        // error messages still go to the console.
        System.setOut(new PrintStream(buffer, true));
        try {
            assertEquals(expectedStatus, Main.run(args));
        } finally {
            // Restored in finally, so a failed status assertion does not leave later tests
            // printing into a dead buffer.
            System.setOut(out);
        }
        return buffer.toString();
    }

    private static double number(String output, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(output);
        // The regex is the failure message; group 1 must capture the number.
        assertTrue(matcher.find(), regex);
        return Double.parseDouble(matcher.group(1));
    }

    private static String generateSmall(String file) {
        // Six vertices, three hours, a 100 by 100 area, minimum distance 5, demands from 2 to 5,
        // vehicle capacity 20, battery 100 and one vehicle.
        return run(0, "generate", file, "6", "3", "100", "100", "5", "2", "5", "20", "100", "1");
    }

    @Test
    void generateSavesAnInstanceThatLoadsBack() throws IOException {
        assertTrue(generateSmall("test-generated.json").contains("5 machines"));
        Instance instance = Save.loadInstance("test-generated.json");
        assertEquals(5, instance.getMachines().length);
        assertEquals(3, instance.getHourCount());
        for (Machine machine : instance.getMachines()) {
            // Distances must be Manhattan and the same in both directions.
            double manhattan = Math.abs(machine.getXPos() - instance.getStation().getXPos())
                    + Math.abs(machine.getYPos() - instance.getStation().getYPos());
            assertEquals(manhattan, instance.getStation().getDistanceTo(machine), 1e-9);
            assertEquals(manhattan, machine.getDistanceTo(instance.getStation()), 1e-9);
        }
    }

    @Test
    void eventHeapSavesASolution() throws IOException {
        generateSmall("test-eventheap.json");
        String output = run(0, "eventheap", "test-eventheap.json", "test-eventheap-solution.json", "demand-ilp-even");
        assertTrue(output.contains("Feasible: "));
        String json = Files.readString(INSTANCES.resolve("test-eventheap-solution.json"));
        // The saved JSON must contain both ride and constraint-check events.
        assertTrue(json.contains("\"name\":\"Riding\""));
        assertTrue(json.contains("\"name\":\"ConstraintChecking\""));
    }

    @Test
    void comparePrintsOneStatPerStrategySortedByMean() {
        String output = run(0, "compare", "test-small.json", "2", "random-random-random", "demand-ilp-even");
        List<String> stats = output.lines().filter(line -> line.startsWith("Stat{")).toList();
        assertEquals(2, stats.size());
        // Ascending means: the first printed Stat must not have a larger mean than the second.
        assertTrue(number(stats.get(0), "mean=([^,]+)") <= number(stats.get(1), "mean=([^,]+)"));
        assertTrue(output.contains("name='demand-ilp-even'"));
        assertTrue(output.contains("feasible runs: 2 of 2"));
    }

    @Test
    void showPrintsTheSavedSolution() throws IOException {
        run(0, "eventheap", "test-small.json", "test-show.json", "demand-largest-even");
        String json = Files.readString(INSTANCES.resolve("test-show.json"));
        // strip removes the line break println adds after the solution.
        assertEquals(json, run(0, "show", "test-show.json").strip());
    }

    @Test
    void tspAndOpPrintAnObjective() {
        assertTrue(number(run(0, "tsp", "6"), "Objective: (\\S+)") >= 60);
        assertTrue(run(0, "op", "6").contains("Visited score: "));
    }

    @Test
    void wrongUseIsRefused() {
        // "best" is no selection and "k0" fails the k pattern; the bare show has the wrong count,
        // the missing file fails to load, and the unknown command has no case.
        run(1, "eventheap", "test-small.json", "test-refused.json", "demand-best-even");
        run(1, "eventheap", "test-small.json", "test-refused.json", "demand-k0-even");
        run(1, "show");
        run(1, "show", "no-such-file.json");
        run(1, "unknown");
    }

    @Test
    void combinedSavesColumnsNoWorseThanTheSeedAndAnAssignment() throws IOException {
        String output = run(0, "combined", "test-small.json", "demand-ilp-even", "test-columns.json", "test-assignment.json");
        double seed = number(output, "Seed objective: (\\S+)");
        String columns = Files.readString(INSTANCES.resolve("test-columns.json"));
        // The 1e-6 margin allows for solver rounding when comparing with the seed.
        assertTrue(number(columns, "\"objectiveValue\":([^,]+)") <= seed + 1e-6);
        assertTrue(Files.readString(INSTANCES.resolve("test-assignment.json")).contains("\"solutionList\""));
    }

    @Test
    void plainEndsWithAnIntegerMasterNoWorseThanTheSeed() {
        String output = run(0, "plain", "test-small.json", "demand-ilp-even");
        assertTrue(number(output, "integer objective: (\\S+)") <= number(output, "Seed objective: (\\S+)") + 1e-6);
    }

    @Test
    void binaryEndsWithAMasterNoWorseThanTheSeed() {
        String output = run(0, "binary", "test-small.json", "demand-ilp-even");
        // The master prints its objective right before "----"; the pricing prints "Time:" next.
        Matcher matcher = Pattern.compile("Objective: (\\S+)\\R----").matcher(output);
        double last = Double.NaN;
        // Only the last match counts, which is the master solved after the final column was added.
        while (matcher.find()) {
            last = Double.parseDouble(matcher.group(1));
        }
        assertTrue(last <= number(output, "Seed objective: (\\S+)") + 1e-6);
    }

    @Test
    void columnGenerationRefusesASeedTheMasterCannotUse() {
        // Each command must stop with status 1 when the far instance's seed cannot give a master
        // solution.
        run(1, "combined", "test-far.json", "demand-ilp-even", "test-far-columns.json", "test-far-assignment.json");
        run(1, "plain", "test-far.json", "demand-ilp-even");
        run(1, "binary", "test-far.json", "demand-ilp-even");
    }
}
