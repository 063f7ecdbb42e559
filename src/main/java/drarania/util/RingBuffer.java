/*
 * LinkedList capped at capacity: add appends and then drops the oldest entries until the size
 * fits. remove returns null instead of throwing on an empty list.
 */
package drarania.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class RingBuffer extends LinkedList {
    private int capacity;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public final boolean add(Object item) {
        boolean res = super.add(item);
        // With a capacity of 0 or less, every add empties the list again but still returns true.
        while (res && this.size() > this.capacity) {
            super.remove();
        }
        return res;
    }

    @Override
    public final Object remove() {
        Object ret = null;
        try {
            ret = super.remove();
        } catch (NoSuchElementException ex) {
        }
        return ret;
    }

    public static void main(final String[] args) {
        RingBuffer buffer = new RingBuffer(5);

        buffer.add(new String("abc"));
        buffer.add(new String("cba"));
        buffer.add(new String("bac"));
        buffer.add(new String("cab"));
        buffer.add(new String("bca"));
        buffer.add(new String("acb"));
        buffer.add(new String("aaa"));
        buffer.add(new String("ccc"));
        String str;
        // With capacity 5, eight adds drop "abc", "cba" and "bac", so this prints cab, bca, acb,
        // aaa, ccc; the null from the empty buffer ends the loop.
        while ((str = (String) buffer.remove()) != null) {
            System.out.println(str);
        }
    }

}
