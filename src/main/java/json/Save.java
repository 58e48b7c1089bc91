/*
 * Writes instances and solutions as JSON files under a fixed base directory and reads them back.
 * Each save method converts through Convert, serializes with a fresh Gson, makes sure the target
 * directory exists, then writes the whole string at once; loads read a file from the same base
 * directory and join its lines. Paths are formed by plain string concatenation of base, directory
 * and file name.
 */
package json;

import algorithm.Solution;
import algorithm.impl.columngeneration.ColumnSolution;
import algorithm.impl.columngeneration.assignment.AssignmentSolution;

import com.google.gson.Gson;

import instance.Instance;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.stream.Collectors;

import json.instance.InstanceJson;
import json.solution.AssignmentSolutionJson;
import json.solution.ColumnSolutionJson;
import json.solution.SolutionJson;

public class Save {
    /**
     * Relative, so it resolves against the process's working directory; every load and save goes
     * through it.
     */
    private static String PATH = "../instances/";

    public static void saveInstance(Instance instance, String path, String fileName) throws IOException {
        InstanceJson instanceJson = Convert.toJson(instance);
        Gson gson = new Gson();
        String json = gson.toJson(instanceJson);
        // Joined without a separator, so path needs a trailing slash: path "run1/" with fileName
        // "a.json" gives "../instances/run1/a.json", while "run1" gives "../instances/run1a.json".
        String myPath = PATH + path;

        createDir(myPath);

        // FileWriter replaces any existing file of the same name.
        BufferedWriter bw = new BufferedWriter(new FileWriter(myPath+fileName));
        bw.write(json);
        bw.close();
    }

    public static Instance loadInstance(String fileName) throws IOException {
        // fileName is relative to the base directory, so it must include any subdirectory used
        // when saving.
        BufferedReader br = new BufferedReader(new FileReader(PATH+fileName));
        // Lines are joined with no separator, dropping line breaks, which JSON does not need
        // between tokens.
        String json = br.lines().collect(Collectors.joining());
        br.close();
        Gson gson = new Gson();
        InstanceJson instanceJson = gson.fromJson(json, InstanceJson.class);
        return Convert.fromJson(instanceJson);
    }

    public static void saveSolution(Solution solution, String path, String fileName) throws IOException {
        SolutionJson solutionJson = Convert.toJson(solution);
        Gson gson = new Gson();
        String json = gson.toJson(solutionJson);
        String myPath = PATH + path;

        createDir(myPath);

        BufferedWriter bw = new BufferedWriter(new FileWriter(myPath+fileName));
        bw.write(json);
        bw.close();
    }

    public static void saveAssignmentSolution(AssignmentSolution solution, String path, String fileName) throws IOException {
        AssignmentSolutionJson solutionJson = Convert.toJson(solution);
        Gson gson = new Gson();
        String json = gson.toJson(solutionJson);
        String myPath = PATH + path;

        createDir(myPath);

        BufferedWriter bw = new BufferedWriter(new FileWriter(myPath+fileName));
        bw.write(json);
        bw.close();
    }

    public static void saveColumnSolution(ColumnSolution solution, String path, String fileName) throws IOException {
        ColumnSolutionJson solutionJson = Convert.toJson(solution);
        Gson gson = new Gson();
        String json = gson.toJson(solutionJson);
        String myPath = PATH + path;

        createDir(myPath);

        BufferedWriter bw = new BufferedWriter(new FileWriter(myPath+fileName));
        bw.write(json);
        bw.close();
    }

    /**
     * Returns the raw text unparsed, leaving the caller to choose which of the three solution
     * classes to read it as.
     */
    public static String loadSolution(String fileName) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(PATH+fileName));
        String json = br.lines().collect(Collectors.joining());
        br.close();
        return json;
    }

    public static void createDir(String path) {
        File file = new File(path);
        // mkdirs also creates missing parent directories; its boolean result is not checked, so a
        // failure shows up only when the file is opened.
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
