package drarania.connection.preflight;

/**
 * Run a UDP ping test.
 */
final class UdpTestTask implements Runnable
{

    /**
     * The runner/parent of this task.
     */
    private UdpReachabilityTester t;


    /**
     * Sets up the server object
     * 
     * @param  t
     */
    UdpTestTask(final UdpReachabilityTester t)
    {
        this.t = t;
    }

    public final void run()
    {
        // Runs one blocking probe on this thread and reports the result, which wakes the tester's
        // waiting loop.
        final boolean worked = t.sendProbe(t.host, t.port);
        t.setResult(worked);
    }


}
