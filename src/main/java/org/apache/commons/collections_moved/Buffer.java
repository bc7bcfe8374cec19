package org.apache.commons.collections_moved;

import java.util.Collection;

/**
 * Defines a collection that is not added to using the normal <code>add</code>
 * methods but has special buffer semnatics and access methods.
 * <p>
 * A <code>Buffer</code> is a collection designed for holding objects
 * prior to processing. Items are added to a buffer and then removed
 * from it in a defined order. For example: first-in, first-out.
 * Implementations could provide a priority queue with removal always
 * occuring on the next highest priority item, or a bounded buffer
 * which only allows a certain number of items to be contained within it.
 * <p>
 * If the underlying collection is unsynchronized, then attempting to
 * operate on the buffer in a different thread will result in undefined
 * behaviour.
 *
 * @see java.util.Collection
 *
 */
public interface Buffer extends Collection {

    /**
     * Removes an object from the buffer. Note that this definition of
     * <code>remove</code> differs from the definition in the <code>Collection</code>
     * interface. The definition used in this method will return and
     * remove an object from the <code>Buffer</code>, while the
     * <code>Collections.remove</code> method removes a specified object from
     * the <code>Collection</code>.
     *
     * @return the removed object
     * @throws BufferUnderflowException if the buffer is already empty
     */
    Object remove();

    /**
     * Gets the object that would next be removed from the buffer.
     *
     * @return the next object to remove
     * @throws BufferUnderflowException if the buffer is already empty
     */
    Object get();
}
