/*
 * Declares the one entry point that turns an Instance into a Solution.
 */
package algorithm;

import instance.Instance;

/**
 * An algorithm that plans one day of forklift work for an instance.
 */
public interface ForkliftSchedulingAlgorithm {
    Solution solve(Instance instance);
}
