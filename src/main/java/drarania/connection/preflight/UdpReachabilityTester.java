package drarania.connection.preflight;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

import drarania.util.Logger;

/**
 * Run the UDP reachability test to the server. This starts up three UDP
 * tests in separate threads in quick succession.
 */
public final class UdpReachabilityTester
{

    /**
     * Will do the logging stuff
     */
    private final Logger logger;

    /**
     * All the threads that have been started
     */
    private List threads;
    
    /**
     * The server's host during a UDP test
     */
    public final String host;

    /**
     * Is always the server's port during a UDP test
     */
    public final int port;

    /**
     * Run the UDP test for the given host and port.
     *
     * @param   host  The host to test
     * @param  port  the port to use during a test
     */
    public UdpReachabilityTester(String host, int port, Logger logger)
    {
        this.logger = logger;
        this.host = host;
        this.port = port;
        this.threads = new LinkedList();
    }


    /**
     *
     * @return  has the UDP test passed so far
     */
    private boolean testPassed = false;

    /**
     * How many probes have reported so far
     */
    private int results = 0;


    /**
     * Run the firewall test.  This will return the first positive result if
     * there is one, otherwise false once all tests have reported.
     *
     * @return    True if outbound firewall (active or passive) checks okay
     */
    public final boolean runTest()
    {
        // Starts up to three probe threads 200 ms apart and stops starting new ones once a result
        // marked as passed is seen.
        for (int i = 0; i < 3; i++)
        {
            Thread t = new Thread(new UdpTestTask(this), "UDPTest-" + i);
            threads.add(t);
            t.start();
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
            }
            // Threads already started keep running after an early return and still call setResult.
            if (testPassed) 
                return true;
        }
        
        // If we haven't seen any pass yet, we wait until we do,
        // or until they've all returned negative.
        synchronized (this) {
            // Waits until each started probe has called setResult once; results that came in
            // before this point are counted, so none is missed.
            while (!testPassed && results < threads.size())
            {
                try
                {
                    wait();
                } catch (InterruptedException ex)
                {
                    this.logger.logLine("Interrupted waiting for UDP test result");
                    // Restores the interrupt flag so callers can still see the interruption.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        
        // True once any probe passed; false when all failed or the wait was interrupted.
        return testPassed;
    }


    /**
     * Records the result of a ping test and wakes a waiting caller. One passed probe is enough, so
     * a later failure does not undo it.
     */
    public final synchronized void setResult(boolean isOk) {
        testPassed = testPassed || isOk;
        results++;
        // Wakes runTest's waiting loop once for each reported result.
        notify();
    }
    

    /**
     * Converts a hex string to a byte array.
     *
     * @param  hexString
     * @return byte array
     */
    private static byte[] hexToBytes(final String hexString)
    {
        final byte []btBytes;
    
        // Two hex digits make one byte, so the input must have even length and contain only hex
        // digits. Example: "4f" gives (4 << 4) + 15 = 79.
        btBytes = new byte[hexString.length() / 2];
        
        final int len = hexString.length();
        for (int i = 0; i < len; i += 2)
            btBytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.
                    charAt(i + 1), 16));
        return btBytes;
    }

    /**
     * Timeout in milliseconds for receiving data on the test
     * socket.
     */
    private static final int TEST_TIMEOUT = 1000;


    /**
     * Sends a probe packet, then waits and receives the probe response.
     * 
     * @param host  host to check
     * @param port
     * @return  status of the ping
     */
    boolean sendProbe(final String host, final int port)
    {
        DatagramSocket ds = null;
        try
        {
            this.logger.logLine("Creating socket");
            ds = new DatagramSocket();
    
            // An unknown host throws UnknownHostException, an IOException, so the probe reports
            // false.
            final InetAddress serverAddress = InetAddress.getByName(host);
            final byte[] replyBytes = new byte[1024];
            // The fixed probe payload is written as colon-separated hex. The colons are removed
            // first so hexToBytes sees two digits per byte.
            final byte[] probeBytes = hexToBytes("38:76:cd:a4:be:7c:12:56:2c:c9:dc:0d:f7:ed:f9:45:7d:46:51:80:31:26:7c:e0:f2:6e:43:c3:07:00:00:00:01:4f:f3:35:c7:00:00:00:00:00".replace(":", ""));
            // receive() waits at most 1000 ms. SocketTimeoutException is an IOException, so a
            // silent server counts as a failed probe.
            ds.setSoTimeout(TEST_TIMEOUT);
            
            final DatagramPacket pkSent = new DatagramPacket(probeBytes, probeBytes.length, serverAddress, port);
            this.logger.logLine("Sending packet (" + probeBytes.length
                    + " bytes)");
            ds.send(pkSent);
            
            final DatagramPacket pkReceived = new DatagramPacket(replyBytes, replyBytes.length);

            this.logger.logLine("Receiving packet");
            // Any reply counts as success. Its content is not checked.
            ds.receive(pkReceived);
        } catch (final IOException ex)
        {
            this.logger.logError("Problem testing UDP for "
                    + host + ":" + port, ex);
            return false;
        } finally {
            // ds stays null if the socket could not be created.
            if (ds != null)
                ds.close();
        }
        return true;
    }
    
}
