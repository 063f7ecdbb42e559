package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SaveAndCloseListener extends SelectionAdapter
{
    private SettingsDialog owner;

    SaveAndCloseListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void widgetSelected(SelectionEvent e)
    {
        // Close only when save() reports success; a failed save leaves the dialog open.
        if (owner.save()) {
            owner.close();
        }
    }
}
