/*
 * Each selection logs the call and opens a new About dialog parented on the main controller's
 * shell; the constructor keeps nothing.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class AboutListener extends SelectionAdapter {

    AboutListener( final Drarania app ) {
        /* Do Nothing */
    }

    public final void widgetSelected( final SelectionEvent e ) {
        Drarania.getLogger().logLine( "About handler called" );
        new AboutDialog( Drarania.getMainController().shell );
    }

}
