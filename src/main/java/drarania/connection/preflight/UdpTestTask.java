package drarania.connection.preflight;

/**
 * Run a UDP ping test.
 */
final class UdpTestTask implements Runnable
{

    /**
     * The runner/parent of this task.
     */
    private UdpReachabilityTester tester;


    /**
     * Sets up the server object
     * 
     * @param  tester
     */
    UdpTestTask(final UdpReachabilityTester tester)
    {
        this.tester = tester;
    }

    public final void run()
    {
        // Runs one blocking probe on this thread and reports the result, which wakes the tester's
        // waiting loop.
        final boolean worked = tester.sendProbe(tester.host, tester.port);
        tester.setResult(worked);
    }


}
