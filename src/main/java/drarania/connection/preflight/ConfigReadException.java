/*
 * Thrown when the server list file cannot be opened, decrypted or read.
 */
package drarania.connection.preflight;

public final class ConfigReadException extends ConfigException {

	
}
