package drarania.config.autolaunch;

import java.io.File;
import java.io.IOException;

import drarania.util.ProcessException;
import drarania.util.ProcessUtility;

/**
 * Mac implementation of Auto Launch using the login items of System Events:
 * <ul>
 *  <li>Query AppleScript to see whether drarania is in the login items list</li>
 *  <li>Set enabled by making a login item with the application root's path</li>
 *  <li>Remove by deleting the "drarania" login item</li>
 * </ul>
 */
public final class MacAutoLaunch extends FlagAutoLaunch {
    protected MacAutoLaunch(final File resourcePath, final File appRoot) throws AutoLaunchException {
        super(resourcePath, appRoot);
        // Goes two levels up from the given root: /x/App.app/Contents/Java becomes /x/App.app,
        // which must exist or construction fails.
        this.appRoot = this.appRoot.getParentFile();
        if(this.appRoot != null) {
            this.appRoot = this.appRoot.getParentFile();
            logger.logLine("MacALM ApplicationRoot = " + this.appRoot);
            if(this.appRoot != null && this.appRoot.exists()) {
                return;
            } else {
                throw new AutoLaunchException("Application root "
                        + (this.appRoot == null ? null : this.appRoot.getAbsolutePath()) + " was not found");
            }
        } else {
            throw new AutoLaunchException("Could not get parent of application root.");
        }
    }

    /**
     * Query AppleScript to see whether drarania is a login item.
     */
    @Override
    public final boolean queryEnabled() throws AutoLaunchException {
        final String[] GETCMD = {
            "osascript",
            "-e",
            "tell application \"System Events\" to get the name of every login item"
        };
        try {
            String result = ProcessUtility.runForOutput(GETCMD);
            logger.logLine("Current login items: " + result);
            // This is a substring match on the listed names, so any login item whose name contains
            // drarania counts as enabled.
            return result.contains("drarania");
        } catch(InterruptedException e) {
            logger.log("Interrupted calling " + String.join(" ", GETCMD));
            Thread.currentThread().interrupt();
            // An interrupted query reports not enabled after restoring the interrupt flag.
            return false;
        } catch(IOException e) {
            throw new AutoLaunchException("Error calling '" + String.join(" ", GETCMD) + "': " + e.getMessage(), e);
        } catch(ProcessException e) {
            throw new AutoLaunchException("'" + String.join(" ", GETCMD) + "' exited with error code " + e.exitCode, e);
        }
    }

    /**
     * Sets the autolaunch preference to the argument enable setting
     * @param enable if true, sets autolaunch to start, if false, prevents drarania from starting
     */
    @Override
    public final void applyEnabled(boolean enable) throws AutoLaunchException {
        String[] EXECCMD = null;

        // Skipping when the state already matches avoids adding a second login item or deleting an
        // absent one.
        if(queryEnabled() == enable) {
            logger.logLine("Autolaunch already set to " + enable + ", ignoring");
            return;
        }

        try {
            if(enable) {
                // The path is embedded in AppleScript between double quotes, so it must not
                // contain a quote character.
                EXECCMD = new String[] {
                        "osascript",
                        "-e",
                        "tell application \"System Events\" to make login item at end with properties {path:\"" +
                        appRoot.getAbsolutePath() +  "\", hidden:false}"
                };
            } else {
                // Removal is by name, so it relies on the item added above being named drarania.
                EXECCMD = new String[] {
                        "osascript",
                        "-e",
                        "tell application \"System Events\" to delete login item \"drarania\""
                };
            }
            ProcessUtility.execute(EXECCMD);
        } catch(InterruptedException e) {
            logger.logLine("Interrupted calling " + String.join(" ", EXECCMD));
            Thread.currentThread().interrupt();
        } catch(IOException e) {
            throw new AutoLaunchException("Error calling '" + String.join(" ", EXECCMD) + "': " + e.getMessage(), e);
        } catch(ProcessException e) {
            throw new AutoLaunchException("'" + String.join(" ", EXECCMD) + "' exited with error code " + e.exitCode, e);
        }
    }
}
