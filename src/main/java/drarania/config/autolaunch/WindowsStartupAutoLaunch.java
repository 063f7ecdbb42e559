package drarania.config.autolaunch;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of Auto Launch for Windows XP, using a shortcut in the
 * user's Startup folder.
 */
public final class WindowsStartupAutoLaunch extends FlagAutoLaunch {
    private String userProfile, startupDir;

    protected WindowsStartupAutoLaunch(File resourcePath, File appRoot) {
        super(resourcePath, appRoot);
        this.userProfile = System.getenv("USERPROFILE");
        // The path follows the XP profile layout; an unset USERPROFILE gives a path starting with
        // "null".
        startupDir = userProfile + "\\Start Menu\\Programs\\Startup";
        logger.logLine("Startup items in: " + startupDir);
    }

    private File shortcutFile() {
        return new File(this.startupDir, "drarania.lnk");
    }

    /**
     * Returns the autostart state: Look into startupDir and see whether we're in there
     */
    @Override
    public final boolean queryEnabled() {
        // The shortcut's presence alone decides the state; its target is not checked.
        return shortcutFile().exists();
    }

    /**
     * Sets the autostart state: copy the shortcut template into the
     * Startup folder, or delete the shortcut from it.
     */
    @Override
    public final void applyEnabled(boolean enabled) throws AutoLaunchException {
        if(enabled) {
            File templatePath = new File(resourcePath, "drarania.lnk");
            File startupShortcut = shortcutFile();
            logger.logLine("Copying template from " + templatePath + " to: " + startupShortcut.getAbsolutePath());
            try {
                // An existing shortcut is kept, not overwritten with the template.
                if(!startupShortcut.exists()) {
                    org.apache.commons.io.FileUtils.copyFile(templatePath, startupShortcut);
                }
            } catch(IOException e) {
                throw new AutoLaunchException("IOException creating startup shortcut: " + e.getMessage(), e);
            }
        } else {
            File startupShortcut = shortcutFile();
            // Disabling when no shortcut exists does nothing.
            if(startupShortcut.exists()) startupShortcut.delete();
        }
    }
}
