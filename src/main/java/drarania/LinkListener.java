/*
 * Forwards a Link click to AboutDialog.openLink; for an SWT Link the event text is the clicked
 * anchor's href.
 */
package drarania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class LinkListener implements Listener {

    private AboutDialog dialog;

    LinkListener( AboutDialog shell ) {
        dialog = shell;
    }

    public final void handleEvent( Event e ) {
        dialog.openLink( e.text );
    }

}
