/*
 * A point with an id and a cache of distances to other vertices, which the instance builder fills
 * from computeDistance. getDistanceTo then reads the cache, not the coordinates.
 */
package instance;

import java.util.HashMap;
import java.util.Map;

import json.instance.VertexJson;

public class Vertex {

  private final int id;
  /**
   * Keyed by Vertex, which keeps Object's identity-based equals and hashCode, so a lookup needs
   * the same object that was stored.
   */
  private final Map<Vertex, Double> distances = new HashMap<>();
  private final double xPos;
  private final double yPos;

  public Vertex(int id, double xPos, double yPos) {
    this.id = id;
    this.xPos = xPos;
    this.yPos = yPos;
  }

  public Vertex(VertexJson vertexJson) {
    this.id = vertexJson.getId();
    this.xPos = vertexJson.getxPos();
    this.yPos = vertexJson.getyPos();
  }

  /**
   * Manhattan distance; for example, (0,0) to (3,4) is 7.
   */
  double computeDistance(double xPos, double yPos) {
    return Math.abs(this.xPos - xPos) + Math.abs(this.yPos - yPos);
  }

  double computeDistanceToVertex(Vertex vertex) {
    return computeDistance(vertex.xPos, vertex.yPos);
  }

  public double getDistanceTo(Vertex vertex) {
    // Unboxing throws NullPointerException for a vertex with no stored distance.
    return this.distances.get(vertex);
  }

  public void setDistanceTo(Vertex vertex, double distance) {
    this.distances.put(vertex, distance);
  }

  public int getId() {
    return id;
  }

  public double getXPos() {
    return xPos;
  }

  public double getYPos() {
    return yPos;
  }

  @Override
  public String toString() {
    return id + "";
  }
}
