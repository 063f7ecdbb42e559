package core;

import java.io.OutputStream;

public interface ShellCommand {
	/* Returns a string containing a very brief description*/
	String getName();

	/* Returns the help string of the command */
	String getHelp();

    Class[] getParameterTypes();

	int execute(OutputStream out, Object[] arguments);
}
