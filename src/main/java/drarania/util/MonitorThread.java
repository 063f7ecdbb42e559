/*
 * Polling loop behind NetworkMonitor. It reads the state of the current interface every
 * pollIntervalMs, records changes in NetworkMonitor's static fields and notifies the listeners.
 * All shared state lives in those statics, so this thread and NetworkMonitor coordinate only
 * through them and listenerLock.
 */
package drarania.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import drarania.Drarania;

final class MonitorThread extends Thread {
    MonitorThread(String name) {
        super(name);
    }

    @Override
    public synchronized final void run() {
        NetworkMonitor.currentIface = NetworkMonitor.ifaceMonitor.getDefaultNetworkIface();
        Drarania.getLogger().logLine("niw: initialize: monitoring iface: " + NetworkMonitor.currentIface);
        while (!(NetworkMonitor.stopped || isInterrupted())) {
            try {
                if (NetworkMonitor.currentIface == null) {
                    NetworkMonitor.currentIface = NetworkMonitor.ifaceMonitor.getDefaultNetworkIface();
                }
                boolean connState = NetworkMonitor.ifaceMonitor.getIfaceState(NetworkMonitor.currentIface);
                // connected starts out true, so a first poll that finds the link down counts as a
                // change.
                if (connState != NetworkMonitor.connected) {
                    NetworkMonitor.connected = connState;
                    NetworkMonitor.stateChanged = true;
                }

                if (!NetworkMonitor.listeners.isEmpty()) {
                    // tryLock skips notification while addListener holds the lock; stateChanged
                    // stays true, so listeners are told on a later pass. The same holds while
                    // there are no listeners, so a listener added after a pending change still
                    // hears of it.
                    if (NetworkMonitor.listenerLock.tryLock()) {
                        try {
                            if (NetworkMonitor.stateChanged) {
                                Iterator it = NetworkMonitor.listeners.iterator();
                                while (it.hasNext()) {
                                    StateListener l = (StateListener) it.next();
                                    l.onStateChanged(NetworkMonitor.connected);
                                }

                                NetworkMonitor.stateChanged = false;
                            }
                        } finally {
                            NetworkMonitor.listenerLock.unlock();
                        }
                    }
                }

                Thread.sleep(NetworkMonitor.pollIntervalMs);
                // no default gateway: look up the default interface again on the next pass
                if (NetworkMonitor.ifaceMonitor.getDefaultGW() == null) {
                    NetworkMonitor.currentIface = null;
                }
            } catch (InterruptedException ex) {
                // Catching the interrupt clears its flag, so an interrupt without stop only cuts
                // the sleep short and the loop goes on.
                if (NetworkMonitor.stopped) {
                    return;
                }
            } catch (ConcurrentModificationException ex) {
                ex.printStackTrace();
            }
        }
    }
}
