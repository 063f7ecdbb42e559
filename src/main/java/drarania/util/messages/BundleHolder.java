package drarania.util.messages;

import java.util.ResourceBundle;

/**
 * Contains an in-memory copy of all locale bundles
 */
public final class BundleHolder {

	/**
	 * Package-private; filled only by the LocaleBundles constructor.
	 */
	ResourceBundle trayMenuBundle;
	ResourceBundle messageBundle;
	ResourceBundle menuBundle;
	ResourceBundle errorBundle;
	
}
