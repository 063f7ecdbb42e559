/*
 * Reader with both flags false, so it stops after one line. Asking it for a command throws.
 */
package drarania.connection;

final class UnsupportedReply extends ReplyReader {
    
	UnsupportedReply(ManagementClient channel) {
		super(channel, false, false);
	}

	final String getCommand() {
		
		throw new UnsupportedOperationException();
	}

}
