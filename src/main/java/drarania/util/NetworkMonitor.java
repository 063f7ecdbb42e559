/*
 * Shares network state with MonitorThread through static fields and lets callers register
 * listeners for connection changes. Loading the class starts the daemon thread "ifacewd", and
 * creating INSTANCE registers a NetworkMonitorHook with the command server.
 */
package drarania.util;

import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import drarania.util.net.NetworkIface;

public final class NetworkMonitor {
    private static NetworkMonitor INSTANCE = new NetworkMonitor();

    static long pollIntervalMs = 350L;

    private static Thread monitorThread;

    static Vector listeners = new Vector();

    static boolean stopped = false;

    static Lock listenerLock = null;

    static boolean stateChanged = false;

    /**
     * Starts out true, and the thread compares each poll result against it.
     */
    static boolean connected = true;

    static String currentIface = null;

    static NetworkIface ifaceMonitor = new NetworkIface();

    static {
        listenerLock = new ReentrantLock();
        monitorThread = new MonitorThread("ifacewd");
        monitorThread.setDaemon(true);
        monitorThread.start();
    }

    public synchronized final void stop() {
        stopped = true;
        // The interrupt wakes the thread from its sleep, so it sees stopped at once.
        monitorThread.interrupt();
    }

    public synchronized final void addListener(StateListener listener) {
        try {
            listenerLock.lock();
            // Taking the lock keeps the monitor thread from iterating the listeners while one is
            // added.
            listeners.add(listener);
        } finally {
            listenerLock.unlock();
        }
    }

    public static boolean isConnected() {
        // Queries the interface directly instead of returning the cached connected flag.
        return ifaceMonitor.getIfaceState(currentIface);
    }

    public static String getCurrentIface() {
        return currentIface;
    }

    private NetworkMonitor() {
        core.CommandServer.getInstance().addCommand(new NetworkMonitorHook(this));
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }
}
