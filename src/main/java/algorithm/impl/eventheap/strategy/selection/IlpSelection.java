/*
 * Yields machine selections from an IlpSolver that is rebuilt on each init for that hour's
 * machines. Each getNext first asks the solver in the '=' mode and, if that returns nothing, in
 * the '<' mode. When both are empty, the strategy stops. Feedback calls are counted and passed on
 * to the solver.
 */
package algorithm.impl.eventheap.strategy.selection;

import algorithm.impl.eventheap.solver.ilp.IlpSolver;
import algorithm.impl.eventheap.strategy.SelectionStrategy;

import instance.Machine;

import java.util.List;
import java.util.Map;

public class IlpSelection implements SelectionStrategy {

  private IlpSolver ilpSolver = null;
  private boolean next = true;
  private static final int FEEDBACK_LIMIT = 10;
  private int feedbackCount = 0;

  @Override
  public void initSelectionStrategy(List<Machine> machines, int hourIndex) {
    ilpSolver = new IlpSolver(machines, hourIndex);
    next = true;
    feedbackCount = 0;
  }

  @Override
  public boolean hasNext() {
    // Iteration ends when both solve modes have come back empty or after FEEDBACK_LIMIT feedback
    // calls, whichever happens first.
    return next && feedbackCount < FEEDBACK_LIMIT;
  }

  @Override
  public List<Machine> getNext(Map<Machine, Integer> fillingHint) {
    List<Machine> result = ilpSolver.solve(fillingHint, '=');
    if (result.size() == 0) {
      result = ilpSolver.solve(fillingHint, '<');
      if (result.size() == 0) {
        next = false;
      }
    }
    return result;
  }

  @Override
  public void selectionFeedback() {
    feedbackCount++;
    ilpSolver.receiveFeedback();
  }
}
