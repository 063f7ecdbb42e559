/*
 * Each time the menu item is chosen, logs the selection and opens the support web page through
 * BrowserLauncher; the Drarania argument is not stored.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import drarania.util.net.BrowserLauncher;

final class SupportListener extends SelectionAdapter {

    SupportListener( final Drarania app ) {
        /* Do Nothing */
    }

    public final void widgetSelected( final SelectionEvent e ) {
            Drarania.getLogger().logLine( "Support handler called" );
            BrowserLauncher.openURL( "http://support.vpnservice.example" );
    }

}
