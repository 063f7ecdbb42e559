/*
 * Shows a modal yes/no update dialog over the main shell with localized title and text, and stores
 * the answer on its UpdateNotifier. It must run on the display thread, which UpdateNotifier
 * arranges through syncExec.
 */
package drarania.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

import drarania.Drarania;

final class UpdatePromptRunnable implements Runnable
{
    private UpdateNotifier owner;

    UpdatePromptRunnable(UpdateNotifier notifier)
    {
        owner = notifier;
    }

    public final void run()
    {
        MessageBox box = new MessageBox(Drarania.getMainController().getShell(), SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
        box.setText(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.updates.title"));
        box.setMessage(Drarania.getResourceBundle().getLocaleBundles().getMessage("dialog.updates.prompt"));
        // True only when the dialog returns YES. Every other result stores false.
        owner.restartChosen = (box.open() == SWT.YES);
    }
}
