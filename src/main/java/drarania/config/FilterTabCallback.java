package drarania.config;

/**
 * Called on the UI thread once a mode change has finished.
 */
public interface FilterTabCallback {
	void refresh();
}
