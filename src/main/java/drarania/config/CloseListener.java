/*
 * Selection listener bound at construction to one SettingsDialog; every selection calls that
 * dialog's close.
 */
package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseListener extends SelectionAdapter
{
    private SettingsDialog owner;

    /**
     * The given dialog is the one each selection closes.
     */
    CloseListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void widgetSelected(SelectionEvent arg)
    {
        // Closes the dialog without saving, unlike SaveAndCloseListener.
        owner.close();
    }
}
