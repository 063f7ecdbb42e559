package drarania.util;

/**
 * Releases the single-instance lock when the JVM exits.
 */
final class LockShutdownHook extends Thread {

    @Override
    public final void run() {
        SingletonLock.release();
    }
}
