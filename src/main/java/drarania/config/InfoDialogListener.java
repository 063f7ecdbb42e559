package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import drarania.DiagnosticDialog;

final class InfoDialogListener extends SelectionAdapter
{
    /**
     * The settings argument is not kept; each selection opens a fresh diagnostic dialog.
     */
    InfoDialogListener(SettingsDialog settings)
    {
    }

    @Override
    public final void widgetSelected(SelectionEvent e)
    {
        final DiagnosticDialog dialog = new DiagnosticDialog(false, true);
        dialog.open();
    }
}
