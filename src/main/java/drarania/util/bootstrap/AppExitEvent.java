/*
 * Event carrying no fields of its own, reported under the name APP-EXIT.
 */
package drarania.util.bootstrap;

public final class AppExitEvent extends Event {

	@Override
	public final String getName() {
		return "APP-EXIT";
	}

}
