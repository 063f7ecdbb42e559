/*
 * Checks that SingletonLock detects another holder of its lock file, sf.lock in java.io.tmpdir,
 * which the test points at a temp dir. A python child holds an exclusive lockf lock, and acquire
 * keeps returning false until the child is gone. Then this JVM takes the lock. A child JVM running
 * SingletonLock's main exits 101 with the "Another instance" message, and after release a third
 * child exits 0.
 */
package drarania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SingletonLockTest {
    @TempDir
    File dir;

    @Test
    void aSecondProcessIsToldAnotherInstanceRunsUntilTheLockIsReleased() throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        // Set before the first acquire so the lock file is resolved inside the temp dir; the old
        // value is restored in finally.
        System.setProperty("java.io.tmpdir", dir.getPath());
        try {
            // another instance holds the lock: every try fails until it is gone
            Process holder = new ProcessBuilder("python3", "-c", "import fcntl, sys, time\n"
                    + "f = open(sys.argv[1], 'wb'); fcntl.lockf(f, fcntl.LOCK_EX); f.write(bytes(8)); f.flush()\n"
                    + "print(flush=True); time.sleep(60)", new File(dir, "sf.lock").getPath()).start();
            // Blocks until python prints its newline, which happens only after lockf succeeded, so
            // the lock is held before acquire is tried.
            holder.getInputStream().read();
            assertFalse(SingletonLock.acquire());
            // A second failed try must give the same answer; the first failure leaves nothing that
            // changes the outcome.
            assertFalse(SingletonLock.acquire());
            holder.destroy();
            // Waiting for the holder to exit ensures the system has released its lock before this
            // JVM tries again.
            holder.waitFor();

            assertTrue(SingletonLock.acquire());
            Process second = runMain();
            // Reading to the end before waitFor keeps the child from stalling on a full pipe.
            String said = new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(101, second.waitFor());
            assertTrue(said.startsWith("Another instance is already running"), said);

            SingletonLock.release();
            Process third = runMain();
            third.getInputStream().readAllBytes();
            assertEquals(0, third.waitFor());
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    private Process runMain() throws Exception {
        // The child gets the temp dir through -D, because setProperty in this JVM does not reach a
        // new process. Stderr is merged so the message is read from one stream.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.io.tmpdir=" + dir,
                "-cp", System.getProperty("java.class.path"), SingletonLock.class.getName())
                .redirectErrorStream(true).start();
    }
}
