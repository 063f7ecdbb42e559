/*
 * Tests ProcessUtility's command runners on real shell commands. runForOutput returns the full
 * output, throws ProcessException carrying the exit code on failure, and returns early when its
 * timeout passes. executeAndWait and runForOutput also honour a working directory.
 */
package drarania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessUtilityTest {

    @Test
    void runForOutputReturnsTheWholeOutputAndThrowsTheExitCodeOfAFailure() throws Exception {
        // 1 through 200000 is 1,088,895 digit bytes plus 200,000 newlines, far more than a pipe
        // buffer, so the output must be drained while the command runs.
        String out = ProcessUtility.runForOutput(new String[] {"seq", "200000"});
        assertTrue(out.startsWith("1\n2\n") && out.endsWith("\n199999\n200000\n"));
        // split drops the trailing empty string after the last newline, leaving exactly 200000
        // parts.
        assertEquals(200000, out.split("\n").length);

        ProcessException e = assertThrows(ProcessException.class,
                () -> ProcessUtility.runForOutput(new String[] {"sh", "-c", "echo partial; exit 3"}));
        // The command printed output before exiting with 3; the exception still carries 3.
        assertEquals(3, e.exitCode);
    }

    @Test
    void runForOutputReturnsAtItsTimeoutWithoutWaitingForTheCommand() throws Exception {
        long start = System.nanoTime();
        // With a timeout of 300 the call gives back an empty string. The elapsed time must stay
        // under 5 seconds, well short of the 10-second sleep.
        assertEquals("", ProcessUtility.runForOutput("sleep 10", null, 300));
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
    }

    @Test
    void executeAndWaitAndRunForOutputRunInTheGivenDirectoryAndAFailureThrowsItsExitCode(@TempDir File dir) throws Exception {
        // The file is touched only after a 0.3-second sleep, so it exists here only if
        // executeAndWait waited for the command to end.
        ProcessUtility.executeAndWait(new String[] {"sh", "-c", "sleep 0.3; touch done"}, dir);
        assertTrue(new File(dir, "done").exists());
        // The output comes back untrimmed, with pwd's trailing newline.
        assertEquals(dir.getCanonicalPath() + "\n", ProcessUtility.runForOutput("pwd", dir, 0));

        ProcessException e = assertThrows(ProcessException.class,
                () -> ProcessUtility.executeAndWait(new String[] {"sh", "-c", "exit 4"}, dir));
        assertEquals(4, e.exitCode);
    }
}
