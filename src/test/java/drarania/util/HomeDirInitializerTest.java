/*
 * Checks that HomeDirInitializer.init creates the data dir's updates/dist/backup chain only when
 * passed false. init(true) leaves backup absent, and init(false) makes it a directory. The test
 * deletes backup first and, in finally, deletes the highest directory that was missing, so only
 * what init made is removed.
 */
package drarania.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class HomeDirInitializerTest {

    @Test
    void initCreatesTheDataDirOnLinuxWhereThereIsNoStockDir() {
        File data = new File(Environment.getDataPath());
        // HOME itself is taken as given
        data.getParentFile().mkdirs();
        File backup = new File(data, "updates/dist/backup");
        FileUtils.deleteQuietly(backup);
        File created = backup;
        // Climbs to the topmost missing ancestor of backup. For example, if only the data dir
        // exists, created ends at data/updates, and deleting it removes the whole new chain.
        while (!created.getParentFile().exists()) {
            created = created.getParentFile();
        }
        try {
            HomeDirInitializer.init(true);
            assertFalse(backup.exists());

            HomeDirInitializer.init(false);
            assertTrue(backup.isDirectory());
        } finally {
            FileUtils.deleteQuietly(created);
        }
    }
}
