/*
 * Singly linked FIFO queue: enqueue appends at the tail, dequeue removes at the head, and
 * QueueIterator walks the nodes starting from head. head is package-visible so the iterator can
 * start there. With assertions enabled, the constructor, enqueue and dequeue each check the
 * structure with checkInvariants.
 */
package drarania.util;

import java.util.Iterator;

public class LinkedQueue implements Iterable {

    QueueNode head = null;

    private QueueNode tail = null;

    private int size;

    public LinkedQueue() {
        this.size = 0;
        assert checkInvariants();
    }

    public final void enqueue(Object value) {
        QueueNode oldTail = tail;
        tail = new QueueNode();
        tail.value = value;
        tail.next = null;
        // isEmpty looks only at head, which is still null for the first element, so the new node
        // becomes both head and tail.
        if (this.isEmpty()) {
            head = tail;
        } else {
            oldTail.next = tail;
        }
        this.size++;
        assert checkInvariants();
    }

    public final Object dequeue() {
        if (this.isEmpty()) {
            // The exception is unchecked, so callers should test isEmpty first.
            throw new RuntimeException("Queue underflow");
        }
        Object value = head.value;
        head = head.next;
        this.size--;
        if (this.isEmpty()) {
            // head has already moved to null, so clearing tail brings back the empty state in
            // which both ends are null.
            tail = null;
        }
        assert checkInvariants();
        return value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object itm : this) {
            // Each element is followed by a space, so a queue holding 1 and 2 prints "1 2 ".
            sb.append(itm + " ");
        }
        return sb.toString();
    }

    /**
     * Runs only inside assert statements, so it costs nothing without -ea. For sizes above one it
     * counts the nodes from head and confirms that the last node is tail.
     */
    private boolean checkInvariants() {
        if (this.size == 0) {
            if (head != null) {
                return false;
            }
            if (tail != null) {
                return false;
            }
        } else if (this.size == 1) {
            if (head == null || tail == null) {
                return false;
            }
            if (head != tail) {
                return false;
            }
            if (head.next != null) {
                return false;
            }
        } else {
            if (head == tail) {
                return false;
            }
            if (head.next == null) {
                return false;
            }
            if (tail.next != null) {
                return false;
            }
            int n = 0;
            QueueNode x = head;
            while (x != null) {
                n++;
                x = x.next;
            }
            if (n != this.size) {
                return false;
            }
            x = head;
            while (x.next != null) {
                x = x.next;
            }
            if (tail != x) {
                return false;
            }
        }
        return true;
    }

    public final boolean isEmpty() {
        if (head == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Iterator iterator() {
        return new QueueIterator(this);
    }
}
