package core;

/**
 * Guards the start of an external process; names the job that holds it.
 */
public final class ProcessLock {

    private String name = null;

    public synchronized boolean busy() {
        return name != null;
    }

    public synchronized String getName() {
        return name;
    }
}
