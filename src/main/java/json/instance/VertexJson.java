/*
 * Copies a Vertex's id and coordinates into primitive fields at construction, so the JSON written
 * is a snapshot that later changes to the vertex do not reach.
 */
package json.instance;

import instance.Vertex;

/**
 * Gson maps these field names directly to JSON keys, the same keys as MachineJson's.
 */
public class VertexJson {
    private int id;
    private double xPos;
    private double yPos;

    public VertexJson(Vertex vertex) {
        id = vertex.getId();
        xPos = vertex.getXPos();
        yPos = vertex.getYPos();
    }

    public int getId() {
        return id;
    }

    public double getxPos() {
        return xPos;
    }

    public double getyPos() {
        return yPos;
    }
}
