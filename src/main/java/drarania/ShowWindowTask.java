package drarania;

/**
 * Posted by ShowCommand so showMainWindow runs through runLater.
 */
final class ShowWindowTask implements Runnable
{

    ShowWindowTask()
    {

    }

    public final void run()
    {
        Drarania.showMainWindow();

    }
}
