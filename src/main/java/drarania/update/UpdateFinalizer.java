package drarania.update;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drarania.util.Environment;
import drarania.util.Logger;

/**
 * Installs at start the package that UpdateChecker staged as updates/dist/drarania.jar in the
 * data directory: the running jar is copied to updates/dist/backup, the staged package is copied
 * next to the running jar and renamed over it (the running JVM keeps its open file), and the
 * staged file is removed. Then the same command line is started again, so that the new version
 * runs, and this process exits (this runs before the single-instance lock is taken).
 */
public final class UpdateFinalizer {
    private static final Logger LOG = Logger.getInstance();

    public void runPostInstall() {
        try {
            File jar = new File(UpdateFinalizer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (install(new File(Environment.getDataPath(), "updates" + File.separator + "dist"), jar)) {
                ProcessHandle.Info info = ProcessHandle.current().info();
                if (info.command().isPresent() && info.arguments().isPresent()) {
                    List<String> command = new ArrayList<String>();
                    command.add(info.command().get());
                    command.addAll(Arrays.asList(info.arguments().get()));
                    LOG.logLine("UpdateFinalizer: restarting " + command);
                    new ProcessBuilder(command).inheritIO().start();
                    System.exit(0);
                }
                LOG.logLine("UpdateFinalizer: the update runs from the next start");
            }
        } catch (Exception e) {
            LOG.logError("UpdateFinalizer: could not install the staged update", e);
        }
    }

    /**
     * @return true when the staged package was installed
     */
    boolean install(File dist, File jar) throws IOException {
        File staged = new File(dist, "drarania.jar");
        if (!staged.isFile()) {
            LOG.logLine("UpdateFinalizer: no staged update");
            return false;
        }
        if (!jar.isFile() || !jar.getName().endsWith(".jar")) {
            LOG.logLine("UpdateFinalizer: not running from a jar (" + jar + "), leaving " + staged);
            return false;
        }
        File backup = new File(dist, "backup");
        backup.mkdirs();
        Files.copy(jar.toPath(), new File(backup, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        File next = new File(jar.getParentFile(), jar.getName() + ".new");
        Files.copy(staged.toPath(), next.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(next.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.delete(staged.toPath());
        LOG.logLine("UpdateFinalizer: installed " + staged + " as " + jar);
        return true;
    }
}
