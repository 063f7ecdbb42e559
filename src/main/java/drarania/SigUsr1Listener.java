package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import drarania.connection.ConnectionManager;

final class SigUsr1Listener extends SelectionAdapter {

    SigUsr1Listener( final Drarania app ) {
        /* Do Nothing */
    }

    /**
     * Logs the press, then asks the shared ConnectionManager to release its hold; no state kept.
     */
    public final void widgetSelected( final SelectionEvent e ) {
            Drarania.getLogger().logLine( "Send SIGUSR1 handler called" );
            ConnectionManager.getInstance().sendSigusr1();
    }

}
