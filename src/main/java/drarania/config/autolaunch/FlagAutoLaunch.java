/*
 * Keeps the user's autolaunch choice in a flag file and leaves the OS-specific work to subclasses
 * through queryEnabled and applyEnabled. The flag is one boolean, written with Java object
 * serialization to autolaunch-flag in the data directory. setLaunchEnabled records the choice and
 * then applies it. install reads the stored flag first, so a remembered opt-out survives
 * reinstalls, and it falls back to the AutoLaunchCondition only when no readable flag exists.
 */
package drarania.config.autolaunch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import drarania.util.Environment;

/**
 * Internal superclass that contains the generic logic of
 * determining whether we should install on the client computer.
 */
public abstract class FlagAutoLaunch extends AutoLaunch {
    /**
     * Location for flag file.
     */
    private File flagDirectory;

    /**
     * Constructor
     */
    public FlagAutoLaunch(File resourcePath, File appRoot) {
        super(resourcePath, appRoot);
        logger.logLine("Setting resourcePath to " + resourcePath);
        logger.logLine("Setting appRoot to " + appRoot);
        // Resolved once here; every later read and write of the flag uses this directory.
        flagDirectory = new File(Environment.getDataPath());
    }

    @Override
    public final boolean isLaunchEnabled() throws AutoLaunchException {
        return queryEnabled();
    }

    /**
     * Returns whether the autolaunch setting is correctly set
     */
    protected abstract boolean queryEnabled() throws AutoLaunchException;

    @Override
    public final void setLaunchEnabled(boolean enable) throws AutoLaunchException {
        try {
            // The flag is written before applying so the choice is remembered; a write failure is
            // only logged and the endpoint is still changed.
            writeFlag(enable);

        } catch(FileNotFoundException e) {
            logger.logError("Problem setting autolaunch flag.", e);
        } catch(IOException e) {
            logger.logError("Problem setting autolaunch flag.", e);
        }
        applyEnabled(enable);
    }

    /**
     * Apply the user's autolaunch setting to the underlying autolaunch endpoint.
     */
    protected abstract void applyEnabled(boolean enable) throws AutoLaunchException;

    @Override
    public void uninstall() throws AutoLaunchException {
        // Removes the OS endpoint but leaves the flag file as it is, so a later install still
        // honours the last stored choice.
        this.applyEnabled(false);
    }

    @Override
    public final void install() throws AutoLaunchException {
        boolean shouldSetLaunch = true;
        boolean shouldSetFlag = false;
        File configFlag;
        try {
            // A missing file skips this block, leaving shouldSetLaunch true and shouldSetFlag
            // false, so the condition decides below.
            if((configFlag = new File(flagDirectory, "autolaunch-flag")).exists()) {
                // the preference exists; cache it in this boolean
                shouldSetFlag = !configFlag.exists() ? false : readFlag();
                // A stored false means the user opted out, and install then does nothing at all.
                if(shouldSetFlag == false) {
                    shouldSetLaunch = false;
                }
            }

        } catch(FileNotFoundException e) {
            // An unreadable or corrupt flag file is treated exactly like a missing one.
            logger.logError("Problem determining value of auto launch flag. Will re-set.", e);
            shouldSetLaunch = true;
            shouldSetFlag = false;
        } catch(IOException e) {
            logger.logError("Problem determining value of auto launch flag. Will re-set.", e);
            shouldSetLaunch = true;
            shouldSetFlag = false;
        }
        if(shouldSetLaunch) {
            // the preference is set or missing/unreadable; in the latter case ask the condition
            boolean shouldSet = shouldSetFlag || isAutoLaunch();
            // Example: the flag is absent and the condition returns false, so shouldSet is false
            // and a false flag is written, and later installs skip without asking the condition
            // again.
            if(shouldSet) {
                logger.logLine("Will set autolaunch");
                setLaunchEnabled(true);
            } else {
                logger.logLine("Setting flag to false as auto launch is not desired");
                try {
                    writeFlag(false);
                } catch(FileNotFoundException e) {
                    logger.logError("Problem setting autolaunch flag.", e);
                } catch(IOException e) {
                    logger.logError("Problem setting autolaunch flag.", e);
                }
            }
        }
    }

    /**
     * Reads the single boolean written by writeFlag; a file in another format makes
     * ObjectInputStream throw, which install handles as unreadable.
     */
    private boolean readFlag() throws IOException {
        boolean flag;
        try (FileInputStream in = new FileInputStream(new File(flagDirectory, "autolaunch-flag"));
                ObjectInputStream is = new ObjectInputStream(in)) {
            flag = is.readBoolean();
        }
        logger.logLine("Autolaunch flag state: " + flag);
        return flag;
    }
    /**
     * Writes the user's autolaunch choice to the flag file, if the flag directory exists
     */
    private void writeFlag(boolean shouldAutoLaunch) throws IOException {
        // Without the directory nothing is stored, so install keeps consulting the condition on
        // each run.
        if(!flagDirectory.exists()) {
            return;
        }
        File preferenceFile = new File(flagDirectory, "autolaunch-flag");
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(preferenceFile));
        os.writeBoolean(shouldAutoLaunch);
        os.close();
    }
}
