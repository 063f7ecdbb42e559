package drarania.connection.errorhandling;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is the default implementation of error handling. Will match an
 * error message against a map of regular expressions that correspond
 * to an ErrorCode.
 */
public class ErrorHandlerImpl
{
	
	/**
	 * Patterns sit in a TreeMap, so findError tries them in ascending order of the regex text, not
	 * insertion order, and returns the first match. Keep patterns from overlapping, or the sort
	 * order decides which code wins.
	 */
	public static ErrorHandlerImpl createDefault() {
		Map patterns = new TreeMap();
		// This pattern has no trailing wildcard, so the message must end with the phrase.
		patterns.put(".*?Proxy requires authentication", new ErrorCode(1, "error.proxy.auth.required"));
		patterns.put(".*?All TAP-Win32 adapters on this system are currently in use..*?", new ErrorCode(2, "error.tap.win32"));
		patterns.put(".*?Cannot allocate TUN/TAP dev dynamically.*?", new ErrorCode(3, "error.tuntap.mac"));
		patterns.put(".*?failed to parse/resolve route.*?", new ErrorCode(4, "error.routing"));
		patterns.put(".*?TCP port read timeout expired.*?", new ErrorCode(5, "error.proxy.timeout")); 
		patterns.put(".*?HTTP proxy returned bad status.*?", new ErrorCode(6, "error.proxy.badstatus")); 
		return new ErrorHandlerImpl(patterns);
	}

    private Map patterns;
    

    /**
     *Constructor for the ErrorHandlerImpl object
     *
     * @param  patterns  regular expressions mapped to their ErrorCode
     */
    private ErrorHandlerImpl(Map patterns) {
        this.patterns = patterns;
    }


	/**
	 * This method will search through a message for a variety of patterns.
	 * This is a fairly clever way to register a  number of regular expressions with
	 * ErrorCodes.
	 *
	 * @param  message  This is a message that may indicate an error.
	 * @return the ErrorCode corresponding to the error, null if not found.
	 */
	public final ErrorCode findError(String message) {
	    // A null message yields null instead of throwing from matches().
	    if (message == null) 
	        return null;
        for (Iterator iPatterns = patterns.keySet().iterator(); iPatterns.hasNext(); ) {
            String pattern = (String) iPatterns.next();
            // String.matches() must match the whole message, hence the ".*?" around each phrase to
            // allow text before and after it.
            if (message.matches(pattern))
                return (ErrorCode) patterns.get(pattern);
        }
        return null;
	}	
    
    
    /**
     *  Prints which error code, if any, the message matches.
     *
     * @param  message  the message to test
     */
    private void printMatch(String message) {
        System.out.print(message + " matches ");
        ErrorCode code;
        if ((code = findError(message)) != null) {
            System.out.println("error number " + code.getCode());
        } else {
            System.out.println("nothing!");
        }
    }
    

	/**
	 *  The main program for the ErrorHandlerImpl class
	 *
	 * @param  args The command line arguments
	 */
	public static void main(String[] args) {
        Map patterns = new TreeMap();
        patterns.put(".*?abc.*?", new ErrorCode(1, "error.1"));
        patterns.put("bcc", new ErrorCode(2, "error.2"));
        ErrorHandlerImpl eh = createDefault();
        // Prints which default error code, if any, each sample string matches.
        eh.printMatch("abc");
        eh.printMatch("bcc");
        eh.printMatch("bbc");
        eh.printMatch("bccd");
        eh.printMatch("abcd");
        eh.printMatch("abbc");
        eh.printMatch("zabc");
        eh.printMatch("zaabc");
	}
	
}
