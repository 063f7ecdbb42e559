/*
 * Checked exception with no message or fields, signalling an unusable server list.
 */
package drarania.connection.preflight;

public class ConfigException extends Exception {

	
	
}
