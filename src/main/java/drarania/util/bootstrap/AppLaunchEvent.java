/*
 * Event carrying no fields of its own, reported under the name APP-LAUNCH.
 */
package drarania.util.bootstrap;

public final class AppLaunchEvent extends Event {
	
	public AppLaunchEvent() {
		super();
	}

	@Override
	public final String getName() {
		return "APP-LAUNCH";
	}

}
