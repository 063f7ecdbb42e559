/*
 * On every selection, logs the call and opens the VPN test web page through BrowserLauncher; the
 * constructor ignores its Drarania argument.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import drarania.util.net.BrowserLauncher;

final class VpnTestListener extends SelectionAdapter {

    VpnTestListener( final Drarania app ) {
        /* Do Nothing */
    }

    public final void widgetSelected( final SelectionEvent e ) {
            Drarania.getLogger().logLine( "VPN Test handler called" );
            BrowserLauncher.openURL( "http://vpntest.vpnservice.example" );
    }

}
