/*
 * Declares how a station and machines become an ordered visit array.
 */
package algorithm.impl.eventheap.strategy;

import instance.Machine;
import instance.Vertex;

import java.util.List;

public interface RoutingStrategy {
    public Vertex[] getRouting(Vertex station, List<Machine> machines);
}
