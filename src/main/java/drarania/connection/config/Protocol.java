package drarania.connection.config;

/**
 * Indicates which protocol is going to be used: TCP or UDP
 * 
 * @file Protocol.java
 */
public enum Protocol {
	/**
	 * Lowercased, toString gives the "tcp" or "udp" token written into connection profiles.
	 */
	TCP, UDP
}
