/*
 * Wraps a ConstraintChecking event as a ResultJson, reusing the event's name, type name, start
 * time and time needed.
 */
package json.solution;

import algorithm.impl.eventheap.result.impl.ConstraintChecking;

public class ConstraintCheckingJson extends ResultJson {

    public ConstraintCheckingJson(ConstraintChecking constraintChecking) {
        // The vehicle id is fixed at -1 for every constraint check instead of being read from the
        // event.
        super(
                constraintChecking.getName(),
                constraintChecking.getEventType().name(),
                constraintChecking.getStartTime(),
                constraintChecking.getTimeNeeded(),
                -1
        );
    }
}
