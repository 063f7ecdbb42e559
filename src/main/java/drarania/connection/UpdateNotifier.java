/*
 * Bridges update steps to the user interface. askToUpdate runs the prompt through syncExec, which
 * blocks until the dialog closes. That means restartChosen already holds the user's answer when it
 * is returned.
 */
package drarania.connection;

import org.eclipse.swt.widgets.Display;

import drarania.MainWindow;
import drarania.update.UpdateStep;

final class UpdateNotifier
  implements UpdateStep
{
  protected boolean restartChosen = false;
  
  UpdateNotifier(ConnectionManager connection) {}
  
  public final boolean askToUpdate()
  {
    Display.getDefault().syncExec(new UpdatePromptRunnable(this));
    return restartChosen;
  }
  
  public final void notifyDownloaded()
  {
    MainWindow.showAsyncMessage("Update downloaded", "A new version of drarania is now available, please restart Drarania to install.", 60);
  }
}
