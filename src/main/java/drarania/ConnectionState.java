/*
 * The states a connection can be reported in.
 */
package drarania;

public enum ConnectionState {

    ABORTING,

    DISABLED,

    ENABLED,

    WAITING_FOR_NETWORK,

    LOCATING_SERVER,

    CONNECTING,

    ERROR,

    LIMITED
}
