package core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.StringTokenizer;

import drarania.util.Logger;

public final class ShellSession extends Thread {
    private Logger logger = Logger.getInstance();
    private Hashtable commands = null;
    private Socket socket = null;

    private ShellSession() {}

    private static Object[] parseArguments(final StringTokenizer tokenizer, final Class[] paramTypes) {
        // The array that'll be fed to ShellCommand.execute.
        Object[] arguments = null;

        if ((paramTypes != null) && (tokenizer.hasMoreTokens())) {
            // One argument for each parameter in the command.
            arguments = new Object[paramTypes.length];
            String token;

            // Extract the arguments. (On the fly!) Extra tokens are ignored.
            for (int i = 0; tokenizer.hasMoreTokens() && i < paramTypes.length; i++) {
                token = tokenizer.nextToken();

                try {
                    // Pass each token to the ShellCommand.execute method
                    // in the correct type.
                    if (paramTypes[i].equals(String.class)) {
                        arguments[i] = token;
                    } else if (paramTypes[i].equals(Integer.class)) {
                        arguments[i] = Integer.parseInt(token);
                    } else if (paramTypes[i].equals(Boolean.class)) {
                        arguments[i] = Boolean.parseBoolean(token);
                    }
                } catch (Exception e) {
                    // Invalid argument: add a null to the array and continue.
                    arguments[i] = null;
                    System.err.println(new StringBuilder().append("Conversion error: ").
                            append(token).append(" to ").append(paramTypes[i]).toString());
                }
            }
        }

        // Return the converted arguments.
        return arguments;
    }

    ShellSession(Socket socket, Hashtable commands) {
        setName(new StringBuilder("rmt-sh/").append(getId()).toString());
        this.commands = commands;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();

            Scanner scanner = new Scanner(inputStream);
            PrintWriter printWriter = new PrintWriter(outputStream, true);

            final String noSuchCommand = "error: no such command";
            String line;

            StringTokenizer tokenizer;
            String token;
            ShellCommand shellCommand;

            // Print the prompt: this is here to make it cleaner to understand the logic.
            boolean exit = false;
            printWriter.print("Welcome to the spotfux command shell\r\n> ");
            printWriter.flush();

            while ((!exit) && (scanner.hasNextLine())) {
                // Read a new line from the stream.
                line = scanner.nextLine();

                if (line.trim().equalsIgnoreCase("exit")) {
                    // The user wants to exit, so just close the streams & socket,
                    // and exit.
                    logger.logLine(new StringBuilder().append("Connection to ").append(socket.getRemoteSocketAddress().
                            toString()).append(" closed.").toString());
                    inputStream.close();
                    outputStream.close();
                    socket.close();
                    exit = true;
                } else if (line.trim().equalsIgnoreCase("help")) {
                    Enumeration keys = commands.keys();

                    printWriter.println("Available commands are:");

                    while (keys.hasMoreElements()) {
                        String key = (String)keys.nextElement();

                        printWriter.println(key + ": " + ((ShellCommand)commands.get(key)).getDescription());
                    }
                } else {
                    tokenizer = new StringTokenizer(line);

                    // Extract the command name in the line.
                    token = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

                    // Get from the hash table the object responsible for handling the command
                    shellCommand = token == null ? null : (ShellCommand)commands.get(token);

                    if (shellCommand == null) {
                        printWriter.println(new StringBuilder().append(token).append("> ").append(noSuchCommand).toString());
                    } else {
                        final Object[] arguments = parseArguments(tokenizer, shellCommand.getParameterTypes());
                        shellCommand.execute(outputStream, arguments);

                        printWriter.println("ok");
                    }
                }

                // Print the prompt
                printWriter.print("> ");
                printWriter.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also when the client goes away without exit, or a command throws.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        logger.logLine("Service thread is exiting.");
    }
}
