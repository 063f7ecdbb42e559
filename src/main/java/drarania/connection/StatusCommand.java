package drarania.connection;

import java.io.OutputStream;
import java.io.PrintWriter;

import core.ShellCommand;

final class StatusCommand implements ShellCommand {

	private ConnectionManager connection;

	/**
	 * Constructor.
	 * 
	 * Purpose: constructor
	 * 
	 * @param  ConnectionManager connection the controller to operate on
	 */
	StatusCommand(ConnectionManager connection) {
		this.connection = connection;
		
	}
	
	/**
	 * Executes the command. Allowed params:
	 * [0] - boolean value: true: just if you want to show connection status;
	 * false: shutdown running connection
	 */
	public int execute(OutputStream output, Object[] parameter) {
		// Autoflush is on, so each status line reaches the output as soon as it is printed.
		PrintWriter printer = new PrintWriter(output, true);
		
		// The status lines are printed before any shutdown, so they show the state from before
		// disconnecting. HANDLED_ON_RESTART is not reported.
		printer.println("alive?=" + connection.stateMachine.isIn(ConnectionState.ALIVE));
		printer.println("connectionrestoringscheduled?=" + connection.restoring);
		printer.println("error?=" + connection.stateMachine.isIn(ConnectionState.ERROR));
		printer.println("shouldstop?=" + connection.stateMachine.isIn(ConnectionState.SHOULD_STOP));
		printer.println("inprogress?=" + connection.stateMachine.isIn(ConnectionState.IN_PROGRESS));
		printer.println("disconnected?=" + connection.stateMachine.isIn(ConnectionState.DISCONNECTED));
		printer.println("shuttingdown?=" + connection.stateMachine.isIn(ConnectionState.SHUTTING_DOWN));
		
		// Only an explicitly supplied false disconnects. A null parameter array or true only
		// prints status. The first element must be a Boolean.
		if(parameter != null && !((Boolean) parameter[0]).booleanValue()) {
			printer.println("disconnecting...");
	    	connection.shutdownProcess();
		}
		
		// Always returns 1, whether or not a disconnect was requested.
		return 1;
	}
	
	/**
	 * @see core.ShellCommand#getDescription()
	 */
	public String getDescription() {
		return "<boolean>\r\n" +
				"\tshow connection status\r\n" +
				"\tif boolean argument supplied and it's 'false',\r\n" +
				"\tbreak running connection";
	}

	/**
	 * @see core.ShellCommand#getCommandWord()
	 */
	public String getCommandWord() {
		return "connection";
	}
	
	/**
	 * @see core.ShellCommand#getParameterTypes()
	 */
	public Class[] getParameterTypes() {
		return new  Class[] {Boolean.class};
	}
}
