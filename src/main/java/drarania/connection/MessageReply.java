/*
 * Reply reader for a named command that waits for a SUCCESS or ERROR line and collects no output.
 */
package drarania.connection;

final class MessageReply extends ReplyReader {
    
	MessageReply(ManagementClient channel, String command) {
		super(channel, true, false);
		this.command = command;
	}
	
	private String command;

	public final String getCommand() {
		
		return command;
	}


}
