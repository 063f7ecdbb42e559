package app.vpn;

public interface VpnChecker {
	/* Whether the vpn-client used by this checker is available */
	public boolean isAvailable();
	
	/* Error encountered during checking */
	public String getErrorMessage();
	
	/* Check the underlying vpn-client availability to be used. */
	public boolean checkAvailable();
}
