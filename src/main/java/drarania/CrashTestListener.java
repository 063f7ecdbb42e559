/*
 * When selected, calls toString on a null string, which throws a NullPointerException out of the
 * selection handler.
 */
package drarania;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CrashTestListener extends SelectionAdapter {

    CrashTestListener( final Drarania app ) {
        /* Do Nothing */
    }

    public final void widgetSelected( final SelectionEvent e ) {
        final String crashIt = null;
        Drarania.getLogger().logLine( crashIt.toString() );
    }

}
