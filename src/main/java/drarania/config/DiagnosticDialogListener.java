/*
 * Opens a new DiagnosticDialog, built with the flags false and true, each time the attached widget
 * is selected.
 */
package drarania.config;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import drarania.DiagnosticDialog;

final class DiagnosticDialogListener extends SelectionAdapter
{
    DiagnosticDialogListener(SettingsDialog settings)
    {
    }

    @Override
    public final void widgetSelected(SelectionEvent e)
    {
        final DiagnosticDialog dialog = new DiagnosticDialog(false, true);
        dialog.open();
    }
}
