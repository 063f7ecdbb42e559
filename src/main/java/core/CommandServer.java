/*
 * Runs a single daemon thread that accepts loopback connections and starts one ShellSession thread
 * per client, handing each the same command table. Commands added through addCommand are looked up
 * by their command word.
 */
package core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import drarania.util.Logger;

/**
 * The local command shell: listens on 127.0.0.1:7600 and serves each client in a ShellSession.
 * Commands are keyed by getCommandWord(), the word typed to run them.
 */
public final class CommandServer extends Thread {

    private static final int PORT = 7600;

    private static CommandServer instance = new CommandServer();

    private Logger logger = Logger.getInstance();
    private Hashtable commands = new Hashtable();

    private CommandServer() {
        super("rmt-sh");
        // Daemon, so a blocked accept never keeps the JVM from exiting.
        setDaemon(true);
    }

    public static CommandServer getInstance() {
        return instance;
    }

    public final void addCommand(ShellCommand command) {
        // A second command with the same word replaces the first.
        commands.put(command.getCommandWord(), command);
    }

    @Override
    public final void run() {
        try {
            ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
            logger.logLine("Command shell listening on 127.0.0.1:" + PORT);
            // The interrupt flag is seen only after accept returns.
            while (!isInterrupted()) {
                Socket socket = server.accept();
                logger.logLine("Connection to " + socket.getRemoteSocketAddress() + " opened.");
                new ShellSession(socket, commands).start();
            }
        } catch (IOException e) {
            logger.logError("Command shell stopped", e);
        }
    }
}
