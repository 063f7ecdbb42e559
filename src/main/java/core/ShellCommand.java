package core;

import java.io.OutputStream;

public interface ShellCommand {
	/* Returns a string containing a very brief description*/
	String getDescription();

	/* Returns the word typed to run the command */
	String getCommandWord();

    Class[] getParameterTypes();

	int execute(OutputStream out, Object[] arguments);
}
