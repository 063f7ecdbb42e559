/*
 * Holds the current connection state, starting at DISCONNECTED. Both methods are synchronized, so
 * changes and checks on one holder happen one at a time.
 */
package drarania.connection;

import drarania.util.bootstrap.StateChangedEvent;

final class ConnectionStateHolder
{
    private ConnectionState state = ConnectionState.DISCONNECTED;

    ConnectionStateHolder(ConnectionManager manager)
    {
    }

    /**
     * Logs the old and new state before replacing them, so the logs always show the transition
     * that is happening.
     */
    public final synchronized void setState(ConnectionState newState)
    {
        ConnectionManager.dispatcher.log(new StateChangedEvent(state.toString(), newState.toString()));
        ConnectionManager.log.logLine(new StringBuilder().append("Changing connection state from ").append(state.toString()).append(" to ").append(newState.toString()).toString());
        state = newState;
    }

    /**
     * Returns true if the current state matches any argument. With no arguments it returns false.
     */
    public final synchronized boolean isIn(ConnectionState... checkState)
    {
        for (ConnectionState currentState : checkState)
        {
            if (state == currentState)
            {
                return true;
            }
        }

        return false;
    }
}
