package drarania.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to every listener. Listeners may be added or removed from any thread, also
 * from inside onChange.
 */
public final class EventManager {

	private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	public final void addListener(ChangeListener l) {
		listeners.add(l);
	}

	public final void removeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public final void clearAll() {
		listeners.clear();
	}

	public final void notifyListeners(ChangeEvent e) {
		for (ChangeListener l : listeners) {
			l.onChange(e);
		}
	}
}
