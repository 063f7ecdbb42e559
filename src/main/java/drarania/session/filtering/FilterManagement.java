/*
 * Contract for filter control calls, each of which can fail with FilterException.
 */
package drarania.session.filtering;

public interface FilterManagement {
    void applyFilter(int filter) throws FilterException;

    void disableFilters() throws FilterException;

    void reconfigure() throws FilterException;
}
