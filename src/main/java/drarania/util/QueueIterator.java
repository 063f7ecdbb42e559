/*
 * Read-only iterator that follows next links from the queue's head as it was at creation. It does
 * not notice later changes to the queue, and remove always throws.
 */
package drarania.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class QueueIterator implements Iterator {

    private QueueNode current;

    private LinkedQueue queue;

    QueueIterator(LinkedQueue queue) {
        this.queue = queue;
        current = this.queue.head;
    }

    @Override
    public final boolean hasNext() {
        if (current != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next() {
        // Past the tail current is null, so next throws NoSuchElementException as the Iterator
        // contract requires.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        Object value = current.value;
        current = current.next;
        return value;
    }
}
