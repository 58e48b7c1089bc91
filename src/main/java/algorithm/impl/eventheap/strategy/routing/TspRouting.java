/*
 * Answers a routing request by building a fresh TspSolver for the station and the given machines,
 * running solve, and returning its tour as an array of vertices.
 */
package algorithm.impl.eventheap.strategy.routing;

import algorithm.impl.eventheap.solver.tsp.TspSolver;
import algorithm.impl.eventheap.strategy.RoutingStrategy;

import instance.Machine;
import instance.Vertex;

import java.util.List;

public class TspRouting implements RoutingStrategy {

  private TspSolver tspSolver = null;

  @Override
  public Vertex[] getRouting(Vertex station, List<Machine> machines) {
    tspSolver = new TspSolver(station, machines);
    tspSolver.solve();
    return tspSolver.getTour();
  }

}
