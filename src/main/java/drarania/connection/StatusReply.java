package drarania.connection;

import java.util.ArrayList;

import drarania.util.ListProcessor;

/**
 * Collects every line up to END without waiting for a result line.
 */
final class StatusReply extends ReplyReader {
    
	StatusReply(ManagementClient channel) {
		super(channel, false, true); // do not wait for SUCCESS/ERROR message and collect lines
	}
	
	private ListProcessor helper = new ListProcessor();

	final String getCommand() {
		
		return "status";
	}
	
	//hands all the lines from the status response to the helper
	protected final void handleLines(ArrayList lines){
		// The whole list goes to the helper in a single call.
		helper.process(lines);
	}

}
