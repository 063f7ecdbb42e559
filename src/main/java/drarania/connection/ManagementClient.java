package drarania.connection;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketTimeoutException;

import drarania.events.Payload;
import drarania.events.PayloadListener;
import drarania.util.LinkedQueue;
import drarania.util.Logger;

/**
 * Client of the OpenVPN management interface. After connect() all reading of the socket happens
 * on this thread; commands from other threads are queued and sent from here between reads.
 */
public final class ManagementClient extends Thread {

	private static final Logger log = Logger.getInstance();

	/** How long an idle read waits before the command queue is looked at again. */
	private static final int POLL_MS = 200;

	/** How long the greeting or a command's reply may take. */
	private static final int REPLY_MS = 5000;

	private Process process;
	private int port;
	private PayloadListener handler;
	private Socket socket;
	private LineNumberReader in;
	private Writer out;
	private final LinkedQueue commands = new LinkedQueue();

	public ManagementClient(Process process, short port) {
		super("ovpnmgmt");
		this.process = process;
		this.port = port & 0xffff;
	}

	public void setEventHandler(PayloadListener handler) {
		this.handler = handler;
	}

	/**
	 * Connects, reads the greeting and turns real-time state notifications on. OpenVPN is not
	 * held, so the current state is asked for as well.
	 */
	public boolean connect() {
		try {
			socket = new Socket("127.0.0.1", port);
			socket.setSoTimeout(REPLY_MS);
			in = new LineNumberReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			new UnsupportedReply(this).read(in);
			if (exchange(new MessageReply(this, "state on"))) {
				queue(new StateReply(this));
				return true;
			}
		} catch (IOException e) {
			log.logLine("ManagementClient: no management interface on port " + port + ": " + e.getMessage());
		}
		close();
		return false;
	}

	/**
	 * Sends queued commands and reads notifications until interrupted or the socket ends.
	 */
	public void run() {
		try {
			while (!isInterrupted()) {
				ReplyReader reader = nextCommand();
				try {
					if (!exchange(reader != null ? reader : new UnsupportedReply(this)))
						break;
				} catch (SocketTimeoutException e) {
					// nothing arrived: look at the queue again
				}
			}
		} catch (IOException e) {
			log.logLine("ManagementClient: " + e.getMessage());
		}
		close();
		log.logLine("ManagementClient: stopped");
	}

	/**
	 * Asks OpenVPN to exit. When this thread does not run, nobody would send the signal, so the
	 * process is ended directly.
	 */
	public void shutdown() {
		queue(new MessageReply(this, "signal SIGTERM"));
		if (!isAlive() && process != null)
			process.destroy();
	}

	/**
	 * 3: soft restart (SIGUSR1).
	 */
	public void sendCommand(int command) {
		if (command == 3)
			queue(new MessageReply(this, "signal SIGUSR1"));
		else
			log.logLine("ManagementClient: unknown command " + command);
	}

	void processNotification(String line) {
		log.logLine("ManagementClient: " + line);
		if (line.startsWith(">STATE:"))
			processState(line.substring(7));
		else if (line.startsWith(">HOLD:"))
			queue(new MessageReply(this, "hold release"));
	}

	/**
	 * A state line is time,STATE,detail,local IP,remote IP,... The payload is the state name in
	 * lower case without '_'; CONNECTED with detail ERROR becomes "error".
	 */
	void processState(String line) {
		String[] fields = line.split(",");
		if (fields.length < 2 || handler == null)
			return;
		String value = fields[1].toLowerCase().replace("_", "");
		if (value.equals("connected") && fields.length > 2 && fields[2].equals("ERROR"))
			value = "error";
		handler.onPayload(new Payload(value));
	}

	/**
	 * Sends the reader's command (the idle reader has none) and reads the reply.
	 * 
	 * @return false at the end of the stream
	 */
	private boolean exchange(ReplyReader reader) throws IOException {
		if (reader instanceof UnsupportedReply) {
			socket.setSoTimeout(POLL_MS);
		} else {
			socket.setSoTimeout(REPLY_MS);
			out.write(reader.getCommand() + "\n");
			out.flush();
		}
		int lines = in.getLineNumber();
		reader.read(in);
		return in.getLineNumber() != lines;
	}

	private void queue(ReplyReader reader) {
		synchronized (commands) {
			commands.enqueue(reader);
		}
	}

	private ReplyReader nextCommand() {
		synchronized (commands) {
			return commands.isEmpty() ? null : (ReplyReader) commands.dequeue();
		}
	}

	private void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			log.logLine("ManagementClient: " + e.getMessage());
		}
	}
}
