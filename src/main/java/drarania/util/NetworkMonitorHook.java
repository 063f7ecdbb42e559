/*
 * Shell command answering to the word "network" that prints the monitored interface and whether it
 * is connected, both read through NetworkMonitor's static methods.
 */
package drarania.util;

import java.io.OutputStream;
import java.io.PrintWriter;

import core.ShellCommand;

/**
 * Shell command that shows what the network monitor sees.
 */
final class NetworkMonitorHook implements ShellCommand {

    private NetworkMonitor monitor;

    NetworkMonitorHook(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    public int execute(OutputStream output, Object[] parameter) {
        // Auto-flush makes each println reach the stream without closing the writer, which would
        // also close the client's stream.
        PrintWriter printer = new PrintWriter(output, true);
        printer.println("iface=" + NetworkMonitor.getCurrentIface());
        printer.println("connected?=" + NetworkMonitor.isConnected());
        return 1;
    }

    public String getDescription() {
        return "show the network interface being monitored and its state - no arguments required";
    }

    public String getCommandWord() {
        return "network";
    }

    public Class[] getParameterTypes() {
        // Null means the command takes no arguments.
        return null;
    }
}
