package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import drarania.connection.ConnectionManager;

final class SigUsr1Listener extends SelectionAdapter {

    SigUsr1Listener( final Drarania app ) {
        /* Do Nothing */
    }

    /**
     * Logs the press, then has the shared ConnectionManager send OpenVPN a SIGUSR1; no state kept.
     */
    public final void widgetSelected( final SelectionEvent e ) {
            Drarania.getLogger().logLine( "Send SIGUSR1 handler called" );
            ConnectionManager.getInstance().sendSigusr1();
    }

}
