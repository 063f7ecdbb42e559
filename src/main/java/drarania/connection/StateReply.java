/*
 * Reads the "state" reply. It collects lines up to END, then hands each one in order to the
 * channel's processState.
 */
package drarania.connection;

import java.util.ArrayList;

final class StateReply extends ReplyReader {
    
	StateReply(ManagementClient channel) {
		super(channel, false, true); // do not wait for SUCCESS/ERROR message and collect lines
		// The base class keeps its channel private, so this class stores its own copy for
		// handleLines.
		this.channel = channel;
	}
	
	private ManagementClient channel;


	public final String getCommand() {
		
		return "state";
	}
	
	protected final void handleLines(ArrayList lines){
		for(Object value : lines){
			channel.processState((String) value);
		}
	}

}
