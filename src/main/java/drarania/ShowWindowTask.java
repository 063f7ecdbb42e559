package drarania;

/**
 * Posted by ShowCommand so showMainWindow runs through runOnUiThread.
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
