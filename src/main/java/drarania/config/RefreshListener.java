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
        // Reloads the dialog without saving first, unlike ConditionalRefreshListener.
        owner.refresh();
    }
}
