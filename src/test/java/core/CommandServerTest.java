/*
 * Drives the command shell over a loopback TCP connection to port 7600. It registers a thread-dump
 * command, starts the server, and checks help, a command's output, an unknown command and exit. It
 * also checks a client that only half-closes its side.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The only test that binds 7600 and starts the singleton server thread. */
class CommandServerTest {

    @Test
    void shellOnPort7600RunsTheCommandsKeyedByTheirWord() throws Exception {
        // ThreadDumpCommand's no-argument constructor is reached through reflection with
        // setAccessible, so the command can be built from this package.
        Constructor<?> threads = Class.forName("drarania.ThreadDumpCommand").getDeclaredConstructor();
        threads.setAccessible(true);
        CommandServer server = CommandServer.getInstance();
        server.addCommand((ShellCommand) threads.newInstance());
        // The command is added before start, so the shell already knows it when the first client
        // connects.
        server.start();

        try (Socket socket = connect()) {
            // A 10 s read timeout makes a missing prompt fail with SocketTimeoutException instead
            // of hanging the test.
            socket.setSoTimeout(10000);
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            // Reads and discards the greeting up to the first prompt.
            reply(in);

            out.println("help");
            assertTrue(reply(in).contains("\nthreads: dump currently running threads"));
            out.println("threads");
            String dump = reply(in);
            assertTrue(dump.contains("thread : rmt-sh/") && dump.endsWith("ok\n> "), dump);
            out.println("nosuch 1");
            // The error line echoes the unknown word, and the shell then prompts again.
            assertEquals("nosuch> error: no such command\n> ", reply(in));
            out.println("exit");
            // -1 shows the server closed the connection after exit.
            assertEquals(-1, in.read());
        }
        // a client that goes away without exit: the shell closes its end too
        try (Socket socket = connect()) {
            socket.setSoTimeout(10000);
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            reply(in);
            // shutdownOutput sends end of stream while the input stays open to see the server
            // close.
            socket.shutdownOutput();
            assertEquals(-1, in.read());
        }
    }

    private static Socket connect() throws Exception {
        // Up to 51 attempts, 100 ms apart (about 5 s), give the server thread time to start
        // listening.
        for (int i = 0;; i++) {
            try {
                return new Socket("127.0.0.1", 7600);
            } catch (ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Reads up to and including the next prompt. */
    private static String reply(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        // The check for "\n> " runs before each read, so reading stops right after a prompt, and
        // it also stops at end of stream.
        while (!(sb.length() >= 3 && sb.substring(sb.length() - 3).equals("\n> ")) && (c = in.read()) >= 0) {
            sb.append((char) c);
        }
        return sb.toString();
    }
}
