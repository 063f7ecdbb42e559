package drarania.update;

/**
 * The user-facing steps of an update, run by UpdateChecker.
 */
public interface UpdateStep {
    /**
     * Asks whether to update; true when the user chose to.
     */
    boolean askToUpdate();

    /**
     * Tells that the update is downloaded and is installed at the next start.
     */
    void notifyDownloaded();
}
