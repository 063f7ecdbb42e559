/*
 * Allows one running instance per temp directory by holding an exclusive lock on sf.lock there.
 * acquire takes the lock, writes a wait-until time into the file for other instances to read, and
 * registers a LockShutdownHook. release frees the lock and closes the file. Both are synchronized
 * on the class, and the static fields carry the state between them.
 */
package drarania.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class SingletonLock {

    private static FileLock lock = null;

    private static RandomAccessFile lockFile = null;

    public synchronized static boolean acquire() {
        // A second call after a success returns true at once without locking again.
        if (lockFile != null) {
            return true;
        }
        FileChannel channel = null;
        String tmpPath;
        try {
            tmpPath = System.getProperty("java.io.tmpdir");
            File file = new File(tmpPath, "sf.lock");
            lockFile = new RandomAccessFile(file, "rw");
            channel = lockFile.getChannel();
            // tryLock returns null, rather than waiting, when another process holds the lock.
            lock = channel.tryLock();
            if (lock == null) {
                System.out.println("Another instance is already running");
                try {
                    ByteBuffer buf = ByteBuffer.allocate(Long.SIZE / 8);
                    channel.read(buf);
                    buf.flip();
                    long timeout = buf.getLong();
                    // Adding 500 before dividing rounds to the nearest second: 7400 ms left gives
                    // 7.
                    long delta = (timeout - System.currentTimeMillis() + 500) / 1000;
                    System.out.println("Try again in about " + delta + " seconds");
                } catch (IOException ex) {
                }
                release();
                return false;
            }
            // The file is removed when the JVM exits normally.
            file.deleteOnExit();

            // the lock file holds the time other instances are told to wait for
            ByteBuffer buf = ByteBuffer.allocate(Long.SIZE / 8);
            // The stored time is ten seconds after acquiring, and it is written only once.
            long expire = System.currentTimeMillis() + 10000;
            buf.putLong(expire);
            buf.flip();
            channel.write(buf);
            channel.force(false);
        } catch (FileNotFoundException ex) {
            System.out.println(ex.getMessage());
            // lockFile is never assigned when opening fails, so there is nothing to release.
            return false;
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
            release();
            return false;
        }

        Runtime.getRuntime().addShutdownHook(new LockShutdownHook());
        return true;
    }

    /**
     * Either field may be null if acquire failed or never ran, so each is checked on its own. The
     * file is forgotten, so a later acquire tries the lock again.
     */
    public synchronized static void release() {
        if (lock != null && lock.isValid()) {
            try {
                lock.release();
            } catch (IOException ex) {
                System.out.println(ex.getMessage());
            }
        }

        if (lockFile != null) {
            try {
                lockFile.close();
            } catch (IOException ex) {
                System.out.println(ex.getMessage());
            }
            lockFile = null;
        }
    }

    public static void main(String[] args) {
        if (acquire()) {
            System.exit(0);
            release();
        } else {
            System.exit(101);
        }
    }
}
