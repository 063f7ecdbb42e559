package drarania.events;

/**
 * A value reported by the OpenVPN management interface, e.g. "connected".
 */
public class Payload {

	private String value;

	public Payload(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
