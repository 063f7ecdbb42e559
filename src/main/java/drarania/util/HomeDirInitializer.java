/*
 * Prepares the application's data directory. Unless told to skip, it creates the data directory
 * with a nested updates, dist and backup chain. It then copies each stock file that is not yet
 * present. Aliases map several stock names onto one target, so a starter or override config is not
 * copied when the main config already exists. Copy errors are logged and the loop moves on to the
 * next file.
 */
package drarania.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import drarania.ConnectivityUrls;

public final class HomeDirInitializer extends ConnectivityUrls {

    private static final Logger LOG = Logger.getInstance();

    /**
     * Maps a stock file name to the data file whose presence also blocks its copy.
     */
    private static Map aliases = new HashMap();

    static {
        aliases.put("drarania.conf.starter", "drarania.conf");
        aliases.put("drarania.conf.override", "drarania.conf");
    }

    public static void init(boolean skipDirCreation) {
        LOG.logLine("Initializing home dir as needed");
        if (!skipDirCreation) {
            File f = new File(Environment.getDataPath());
            if (!f.exists()) {
                // mkdir creates only one level, so each parent is made before its child; the
                // result is data/updates/dist/backup.
                f.mkdir();
            }
            f = new File(f, "updates");
            if (!f.exists()) {
                f.mkdir();
            }
            f = new File(f, "dist");
            if (!f.exists()) {
                f.mkdir();
            }
            f = new File(f, "backup");
            if (!f.exists()) {
                f.mkdir();
            }
        }
        // Linux has no stock directory, so there is nothing to copy.
        if (Environment.getStockPath() == null) {
            return;
        }
        File stockDir = new File(Environment.getStockPath());
        File[] stockFiles = stockDir.listFiles();
        // listFiles gives null when the stock path is not a readable directory, which counts as
        // nothing to copy.
        if (stockFiles == null) {
            return;
        }
        for (File sf : stockFiles) {
            LOG.logLine("Home init> testing for " + sf.getAbsolutePath());
            File ef = new File(Environment.getDataPath(), sf.getName());
            File af = null;
            if (aliases.containsKey(sf.getName())) {
                String aliasName = (String) aliases.get(sf.getName());
                af = new File(Environment.getDataPath(), aliasName);
            }
            LOG.logLine("Home init> expected " + ef.getAbsolutePath());
            LOG.logLine("Home init> alias " + (af != null ? af.getAbsolutePath() : "null"));
            // The copy is skipped if the file or its alias exists. For example, an existing
            // drarania.conf stops drarania.conf.starter from being copied.
            if (!ef.exists() && (af == null || !af.exists())) {
                try {
                    LOG.logLine("Home init> Copying file " + sf.getAbsolutePath() + " to " + ef.getAbsolutePath());
                    // The copy keeps the stock name; the alias only decides whether to copy at
                    // all.
                    FileUtils.copyFile(sf, ef);
                } catch (IOException e) {
                    LOG.logError("Home init> Could not copy file " + sf.getAbsolutePath() + " to " + ef.getAbsolutePath(), e);
                }
            }
        }
    }
}
