/*
 * Checks that POSIX.chdir changes the working directory both for POSIX.getcwd and for a child
 * started by ProcessUtility.runForOutput with no directory given. The previous directory is
 * restored in finally, so later tests run where they started.
 */
package drarania.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class POSIXTest {

    @Test
    void aChildStartedWithoutADirectoryRunsInTheDirectoryChdirMovedTo(@TempDir File dir) throws Exception {
        String saved = POSIX.getcwd();
        // The canonical path resolves symlinks in the temp location, as `pwd -P` does, so the
        // three strings can match exactly.
        String target = dir.getCanonicalPath();
        try {
            assertEquals(0, POSIX.chdir(target));
            assertEquals(target, POSIX.getcwd());
            // trim removes the newline pwd prints.
            assertEquals(target, ProcessUtility.runForOutput("pwd -P").trim());
        } finally {
            POSIX.chdir(saved);
        }
    }
}
