/*
 * Holds the listener list, lock, interval and stop flag that a single daemon watchdog thread
 * reads; the thread starts during class initialisation and calls tick on each listener every
 * tickIntervalMillis. addListener and removeListener take listLock, which the thread only tries
 * without waiting, so a tick pass is skipped rather than delayed while the list changes. stop sets
 * the volatile flag, and the thread exits after finishing its current sleep and pass.
 */
package drarania.util;

import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// WatchdogTimer: 'tick' timer for slow periodic stuff.
//
public final class WatchdogTimer {
    static Lock listLock = null;
    private static WatchdogTimer instance = new WatchdogTimer();
    static long tickIntervalMillis = 1000L;
    private static Thread watchdogThread;
    static volatile boolean stopped = false;
    static Vector listeners = new Vector();

    public static WatchdogTimer getInstance() {
        return instance;
    }

    public final synchronized void stop() {
        stopped = true;
    }

    public final synchronized void addListener(TickListener tickListener) {
        try {
            listLock.lock();
            listeners.add(tickListener);
        } finally {
            listLock.unlock();
        }
    }

    public final synchronized void removeListener(TickListener tickListener) {
        try {
            listLock.lock();
            listeners.remove(tickListener);
        } finally {
            listLock.unlock();
        }
    }

    private WatchdogTimer() {
    }

    static {
        // Runs after every field initialiser above, so the interval and the listener Vector exist
        // before the thread starts reading them.
        listLock = new ReentrantLock();
        watchdogThread = new WatchdogThread("watchdog-tick");
        watchdogThread.setDaemon(true);
        watchdogThread.start();
    }
}
