/*
 * Event carrying no fields of its own, reported under the name DISABLE-CLICKED.
 */
package drarania.util.bootstrap;

public final class DisableClickedEvent extends Event {

	@Override
	public final String getName() {
		return "DISABLE-CLICKED";
	}

}
