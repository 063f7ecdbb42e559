package drarania;

/**
 * Holds a fixed array of four public web addresses as a shared constant.
 */
public class ConnectivityUrls {
	public final static String checkUrls[] = {
		"http://www.google.com",
		"http://www.baidu.com",
		"http://www.apple.com",
		"http://www.update.microsoft.com"
	};
}
