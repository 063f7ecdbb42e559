package drarania.events;

/**
 * Receives the payloads of the OpenVPN management client.
 */
public abstract class PayloadListener {

	public abstract void onPayload(Payload p);
}
