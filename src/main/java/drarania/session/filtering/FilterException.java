/*
 * Checked exception for filter calls, holding either a message or a wrapped cause.
 */
package drarania.session.filtering;

public final class FilterException extends Exception {
    public FilterException(String message) {
        super(message);
    }

    public FilterException(Exception e) {
        super(e);
    }
}
