/*
 * Declares how much material each machine gets in an hour, given any existing solution.
 */
package algorithm.impl.eventheap.strategy;

import instance.Machine;

import java.util.List;
import java.util.Map;

public interface FillingStrategy {
    Map<Machine, Integer> fillingStrategy(List<Machine> machines, int hourIndex, Map<Machine, Integer> solved);
}
