/*
 * Writer that accumulates characters in a StringBuilder so the text can be read back with
 * toString. There is no locking, and close and flush do nothing, so the text stays readable and
 * writable after close.
 */
package app.util.stream;

import java.io.Serializable;
import java.io.Writer;

public final class StringBuilderWriter extends Writer implements Serializable {

    private final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        this.builder = new StringBuilder(capacity);
    }

    @Override
    public final Writer append(char value) {
        this.builder.append(value);
        return this;
    }

    @Override
    public final Writer append(CharSequence value) {
        this.builder.append(value);
        return this;
    }

    @Override
    public final Writer append(CharSequence value, int start, int end) {
        this.builder.append(value, start, end);
        return this;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void write(String value) {
        // A null string is ignored rather than appended, unlike the append methods, where
        // StringBuilder writes "null".
        if (value != null) {
            this.builder.append(value);
        }
    }

    @Override
    public final void write(char[] value, int offset, int length) {
        // Writer's inherited write(int) and write(String, int, int) funnel into this method.
        if (value != null) {
            this.builder.append(value, offset, length);
        }
    }

    @Override
    public final String toString() {
        return this.builder.toString();
    }
}
