package drarania.event;

/**
 * Receives the connection status events posted through an EventManager.
 */
public abstract class ChangeListener {

	public abstract void onChange(ChangeEvent ev);
}
