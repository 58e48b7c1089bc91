/*
 * Translates between the in-memory problem and solution objects and the plain classes that Gson
 * writes and reads. Instances go both ways: fromJson rebuilds machines, the station and pairwise
 * distances, then passes counts and vehicle constants to the instance builder, while
 * toJson(Instance) flattens the same data back out. Both directions share one layout for the
 * distance matrix, with the station at index 0 and machine k at index k + 1. Solutions only go
 * outward, with one toJson overload per solution type, each copying feasibility, objective value
 * and a list of entries in list order.
 */
package json;

import algorithm.Solution;
import algorithm.impl.columngeneration.ColumnSolution;
import algorithm.impl.columngeneration.assignment.AssignmentSolution;
import algorithm.impl.columngeneration.assignment.ResultColumn;
import algorithm.impl.eventheap.result.Result;

import instance.Instance;
import instance.Machine;
import instance.Vehicle;
import instance.Vertex;

import java.util.List;

import json.instance.InstanceJson;
import json.instance.MachineJson;
import json.instance.VehicleJson;
import json.instance.VehicleStaticJson;
import json.instance.VertexJson;
import json.solution.AssignmentSolutionJson;
import json.solution.ColumnSolutionJson;
import json.solution.CombinedColumnJson;
import json.solution.ResultJson;
import json.solution.SolutionJson;

public class Convert {

    /**
     * Expects machines, station, vehicles, distance matrix and vehicleStaticJson to be present; a
     * missing one, which Gson leaves null when its key is absent, throws NullPointerException when
     * it is first used.
     */
    public static Instance fromJson(InstanceJson instanceJson) {
        MachineJson[] machineJsons = instanceJson.getMachines();
        Machine[] machines = new Machine[machineJsons.length];
        for (int i = 0; i < machineJsons.length; i++) {
            machines[i] = new Machine(machineJsons[i]);
        }
        double[][] distanceMatrix = instanceJson.getDistanceMatrix();
        Vertex station = new Vertex(instanceJson.getStation());
        // The station goes first and the machines follow so that a vertex's array index equals its
        // matrix row and column; with two machines, distanceMatrix[0][2] is the distance from the
        // station to the second machine.
        Vertex[] vertices = new Vertex[machines.length + 1];
        vertices[0] = station;
        System.arraycopy(machines, 0, vertices, 1, machines.length);

        //set distances
        for (int i = 0; i < vertices.length; i++) {
            // Starting j at i visits each unordered pair once and sets both directions, each from
            // its own cell; on the diagonal both calls write the same value. The matrix must be at
            // least (machines + 1) square or indexing throws ArrayIndexOutOfBoundsException.
            for (int j = i; j < vertices.length; j++) {
                vertices[i].setDistanceTo(vertices[j], distanceMatrix[i][j]);
                vertices[j].setDistanceTo(vertices[i], distanceMatrix[j][i]);
            }
        }

        // Vehicle objects are not rebuilt from the JSON; only the length of the vehicles array is
        // used, as the vehicle count. The vertex count is passed as stored and is not checked
        // against the number of machines.
        Instance instance = Instance.Builder
            .getStepBuilder()
            .setVertexCount(instanceJson.getVertexCount())
            .setHourCount(instanceJson.getHourCount())
            .setWidth(instanceJson.getWidth())
            .setHeight(instanceJson.getHeight())
            .setMinVertexDistance(instanceJson.getMinVertexDistance())
            .setStation(station)
            .setMachines(machines)
            .setVehicleCapacity(instanceJson.getVehicleStaticJson().getMaterialCapacityGlobal())
            .setBatteryCapacity(instanceJson.getVehicleStaticJson().getBatteryCapacity())
            .setChargeRateFactor(instanceJson.getVehicleStaticJson().getChargeRateFactor())
            .setDischargeRateFactor(instanceJson.getVehicleStaticJson().getDischargeRateFactor())
            .setVehicleCount(instanceJson.getVehicles().length)
            .build();
        return instance;
    }

    /**
     * Writes every value fromJson reads back; vehicles are stored as id-only entries, of which
     * loading uses just the count.
     */
    public static InstanceJson toJson(Instance instance) {
        InstanceJson instanceJson = new InstanceJson();
        instanceJson.setVertexCount(instance.getVertexCount());
        instanceJson.setHourCount(instance.getHourCount());
        instanceJson.setWidth(instance.getWidth());
        instanceJson.setHeight(instance.getHeight());
        instanceJson.setMinVertexDistance(instance.getMinVertexDistance());
        instanceJson.setStation(new VertexJson(instance.getStation()));

        Machine[] instanceMachines = instance.getMachines();
        MachineJson[] machineJsons = new MachineJson[instanceMachines.length];
        for (int i = 0; i < instanceMachines.length; i++) {
            machineJsons[i] = new MachineJson(instanceMachines[i]);
        }
        instanceJson.setMachines(machineJsons);

        Vehicle[] instanceVehicles = instance.getVehicles();
        VehicleJson[] vehicleJsons = new VehicleJson[instanceVehicles.length];
        for (int i = 0; i < instanceVehicles.length; i++) {
            vehicleJsons[i] = new VehicleJson(instanceVehicles[i]);
        }
        instanceJson.setVehicles(vehicleJsons);

        //needed to create vertices list
        Vertex[] vertices = new Vertex[instanceMachines.length + 1];
        vertices[0] = instance.getStation();
        System.arraycopy(instanceMachines, 0, vertices, 1, instanceMachines.length);

        //setup distance matrix
        double[][] distanceMatrix = new double[instanceMachines.length + 1][instanceMachines.length + 1];
        for (int i = 0; i < distanceMatrix.length; i++) {
            for (int j = i; j < distanceMatrix.length; j++) {
                distanceMatrix[i][j] = vertices[i].getDistanceTo(vertices[j]);
                // Each direction is read from its own vertex, so a non-symmetric matrix is written
                // as it was loaded.
                distanceMatrix[j][i] = vertices[j].getDistanceTo(vertices[i]);
            }
        }
        instanceJson.setDistanceMatrix(distanceMatrix);
        // VehicleStaticJson reads Vehicle's current static values when constructed, so the file
        // records the settings in force at save time.
        instanceJson.setVehicleStaticJson(new VehicleStaticJson());
        return instanceJson;
    }

    /**
     * Each Result supplies its own JSON form; entries keep the list's order, and an empty list
     * gives an empty array.
     */
    public static SolutionJson toJson(Solution solution) {
        SolutionJson solutionJson = new SolutionJson();
        solutionJson.setFeasible(solution.isFeasible());
        solutionJson.setObjectiveValue(solution.getObjectiveValue());
        List<Result> resultList = solution.getSolutionList();
        ResultJson[] resultJsons = new ResultJson[resultList.size()];
        int i = 0;
        for (Result result : resultList) {
            resultJsons[i] = result.getResultJson();
            i++;
        }
        solutionJson.setSolutionList(resultJsons);

        return solutionJson;
    }

    /**
     * The columns are stored as they are, not converted.
     */
    public static AssignmentSolutionJson toJson(AssignmentSolution solution) {
        AssignmentSolutionJson assignmentSolutionJson = new AssignmentSolutionJson();
        assignmentSolutionJson.setFeasible(solution.isFeasible());
        assignmentSolutionJson.setObjectiveValue(solution.getObjectiveValue());
        // The array keeps the list's order; an empty list gives an empty array.
        ResultColumn[] resultColumns = new ResultColumn[solution.getColumns().size()];
        for (int i = 0; i < solution.getColumns().size(); i++) {
            resultColumns[i] = solution.getColumns().get(i);
        }
        assignmentSolutionJson.setSolutionList(resultColumns);
        return assignmentSolutionJson;
    }

    /**
     * Only coefficient, hour and the combined column's time, vector and indicator are kept.
     */
    public static ColumnSolutionJson toJson(ColumnSolution solution) {
        ColumnSolutionJson columnSolutionJson = new ColumnSolutionJson();
        columnSolutionJson.setFeasible(solution.isFeasible());
        columnSolutionJson.setObjectiveValue(solution.getObjectiveValue());
        // Array index i matches column i of the solution's list.
        CombinedColumnJson[] combinedColumnJsons = new CombinedColumnJson[solution.getColumns().size()];
        for (int i = 0; i < solution.getColumns().size(); i++) {
            double coefficient = solution.getColumns().get(i).getCoefficient();
            int hour = solution.getColumns().get(i).getHour();
            double timeNeeded = solution.getColumns().get(i).getCombinedColumn().getTimeNeeded();
            double[] vector = solution.getColumns().get(i).getCombinedColumn().getVector();
            int[] vectorIndicator = solution.getColumns().get(i).getCombinedColumn().getVectorIndicator();

            combinedColumnJsons[i] = new CombinedColumnJson(coefficient, hour, timeNeeded, vector, vectorIndicator);
        }
        columnSolutionJson.setSolutionList(combinedColumnJsons);
        return columnSolutionJson;
    }

}
