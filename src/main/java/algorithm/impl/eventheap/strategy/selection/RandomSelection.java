/*
 * Draws LIMIT random selections per hour. Each call shuffles the pool list in place, so callers
 * see its order change, and takes a prefix of random length from 1 to the pool size.
 */
package algorithm.impl.eventheap.strategy.selection;

import algorithm.impl.eventheap.strategy.SelectionStrategy;

import instance.Machine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class RandomSelection implements SelectionStrategy {

  private List<Machine> machines = null;
  private int i = 0;
  private static final int LIMIT = 25;


  @Override
  public void initSelectionStrategy(List<Machine> machines, int hourIndex) {
    this.machines = machines;
    i = 0;
  }

  @Override
  public boolean hasNext() {
    return i < LIMIT;
  }

  @Override
  public List<Machine> getNext(Map<Machine, Integer> fillingHint) {
    Collections.shuffle(machines);
    // The upper bound of nextInt is exclusive, so sizes run from 1 to the pool size. An empty pool
    // makes it throw IllegalArgumentException.
    int numberOfMachinesRnd = ThreadLocalRandom.current().nextInt(1, machines.size() + 1);
    List<Machine> resultMachines = new ArrayList<>();
    for(int i = 0; i < numberOfMachinesRnd; i++) {
      resultMachines.add(machines.get(i));
    }
    // this.i counts the draws; the loop's i above shadows it.
    this.i++;
    return resultMachines;
  }

  @Override
  public void selectionFeedback() {

  }
}
