/*
 * The connection lifecycle states that ConnectionStateHolder stores and tests.
 */
package drarania.connection;

public enum ConnectionState
{
  SHOULD_STOP, ALIVE, HANDLED_ON_RESTART, ERROR, IN_PROGRESS, DISCONNECTED, SHUTTING_DOWN;
}
