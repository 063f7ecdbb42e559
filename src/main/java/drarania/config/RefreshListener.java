package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshListener extends SelectionAdapter
{
    private SettingsDialog owner;

    RefreshListener(SettingsDialog settings)
    {
        owner = settings;
    }

    @Override
    public final void widgetSelected(SelectionEvent arg)
    {
        // Closes the dialog without saving, unlike ConditionalRefreshListener.
        owner.close();
    }
}
