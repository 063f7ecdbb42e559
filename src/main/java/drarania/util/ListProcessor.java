package drarania.util;

import java.util.ArrayList;

/**
 * Handles the lines of a management "status" reply; for now it logs them.
 */
public class ListProcessor {

	public void process(ArrayList lines) {
		for (Object line : lines) {
			Logger.getInstance().logLine("ctldt: cmd: " + line);
		}
	}
}
