/*
 * Detects a Windows-style platform by checking whether the file separator character is a
 * backslash.
 */
package app.util;

import java.io.File;

public final class OsUtils {

    private static final char SEPARATOR = File.separatorChar;

    static {
        Character.toString('.');
        isWindows();
    }
    
    static boolean isWindows() {
        if (SEPARATOR == '\\') {
            return true;
        }

        return false;
    }
}
