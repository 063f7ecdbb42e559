/*
 * Tests UpdateFinalizer.install(dist, target). With drarania.jar staged in dist, install copies it
 * over the target jar, moves the old jar to dist/backup under the target's own name, removes the
 * staged file and returns true. With nothing staged, or with a target named classes instead of a
 * jar, it returns false and leaves every file as it was.
 */
package drarania.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateFinalizerTest {
    @TempDir
    Path dir;

    @Test
    void stagedPackageReplacesTheJarAndTheOldOneIsBackedUp() throws Exception {
        File dist = Files.createDirectories(dir.resolve("updates/dist")).toFile();
        Path jar = Files.writeString(dir.resolve("app.jar"), "old");
        Files.writeString(dist.toPath().resolve("drarania.jar"), "new");

        assertTrue(new UpdateFinalizer().install(dist, jar.toFile()));
        assertEquals("new", Files.readString(jar));
        // The backup keeps the replaced file's name (app.jar), not the staged name.
        assertEquals("old", Files.readString(dist.toPath().resolve("backup/app.jar")));
        assertFalse(new File(dist, "drarania.jar").exists());
    }

    @Test
    void nothingStagedOrNotRunFromAJarChangesNothing() throws Exception {
        File dist = Files.createDirectories(dir.resolve("updates/dist")).toFile();
        Path jar = Files.writeString(dir.resolve("app.jar"), "old");
        // dist exists but holds no drarania.jar, so there is nothing to install.
        assertFalse(new UpdateFinalizer().install(dist, jar.toFile()));

        Files.writeString(dist.toPath().resolve("drarania.jar"), "new");
        // The package is staged now, but the target is a classes path, so install still refuses.
        assertFalse(new UpdateFinalizer().install(dist, dir.resolve("classes").toFile()));

        assertEquals("old", Files.readString(jar));
        assertTrue(new File(dist, "drarania.jar").exists());
        // A refused install must not even create the backup directory.
        assertFalse(new File(dist, "backup").exists());
    }
}
