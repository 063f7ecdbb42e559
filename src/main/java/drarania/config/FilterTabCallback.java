package drarania.config;

/**
 * Called right after a mode change starts, possibly before it finishes.
 */
public interface FilterTabCallback {
	void refresh();
}
