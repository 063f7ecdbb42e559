package drarania.util;

/**
 * A basic interface that listens for network state changes.
 */
public interface StateListener {
    /**
     * connected is the new state. It is called on the monitor thread while that thread holds the
     * listener lock.
     */
    void onStateChanged(boolean connected);
}
