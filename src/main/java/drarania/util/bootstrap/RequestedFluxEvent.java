/*
 * Event named REQUESTED-FLUX with one boolean field, succeeded, autoboxed into the field map.
 */
package drarania.util.bootstrap;

public final class RequestedFluxEvent extends Event {
	
	public RequestedFluxEvent(boolean succeeded) {
		super();
		putField("succeeded", succeeded);
	}

	@Override
	public final String getName() {
		return "REQUESTED-FLUX";
	}

}
