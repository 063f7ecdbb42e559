/*
 * Logs the selection and asks the main controller to open the settings; the constructor argument
 * is not kept.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SettingsListener extends SelectionAdapter {

    SettingsListener( final Drarania app ) {
        /* Do Nothing */
    }

    public final void widgetSelected( final SelectionEvent e ) {
            Drarania.getLogger().logLine( "Settings handler called" );
            Drarania.getMainController().openSettings();
    }

}
