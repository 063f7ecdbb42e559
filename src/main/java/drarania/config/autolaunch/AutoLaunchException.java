package drarania.config.autolaunch;

/**
 * Custom exception to wrap exceptions thrown by autolaunch attempts.
 */
@SuppressWarnings("serial")
public final class AutoLaunchException extends Exception {
    public AutoLaunchException(final String msg) {
        super(msg);
    }
    /**
     * Keeps the underlying exception as the cause for logging.
     */
    public AutoLaunchException(final String msg, final Exception e) {
        super(msg, e);
    }
}
