/*
 * One queue link: the stored value and the following node, which is null at the tail.
 */
package drarania.util;

final class QueueNode {
    Object value;
    QueueNode next;
}
