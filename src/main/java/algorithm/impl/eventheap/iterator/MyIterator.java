/*
 * Contract for iterators that yield successive lists of machines; callers check hasNext before
 * getNext.
 */
package algorithm.impl.eventheap.iterator;

import instance.Machine;

import java.util.List;

public interface MyIterator {

    boolean hasNext();

    List<Machine> getNext();

}
