/*
 * Event carrying no fields of its own, reported under the name SETTINGS-OPENED.
 */
package drarania.util.bootstrap;

public final class SettingsOpenedEvent extends Event {

	@Override
	public final String getName() {
		return "SETTINGS-OPENED";
	}

}
