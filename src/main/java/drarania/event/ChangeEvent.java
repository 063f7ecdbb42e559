package drarania.event;

import java.util.EventObject;

/**
 * A change of the connection status; the source is the new status, e.g. "connected".
 */
public class ChangeEvent extends EventObject {

	public ChangeEvent(String source) {
		super(source);
	}
}
