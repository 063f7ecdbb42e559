package drarania.config.autolaunch;

import java.io.File;

import drarania.util.Logger;

/**
 * Class that manages activation of autolaunch on the system. Contains OS-agnostic
 * code and creates the OS-specific implementation.
 */
public abstract class AutoLaunch {
    /**
     * Logger
     */
    protected Logger logger = Logger.getInstance();

    /**
     * Path to directory containing OS-specific scripts etc.
     */
    protected File resourcePath;
    /**
     * Path to the installed application root
     */
    protected File appRoot;
    /**
     * Class instance that tells us if we should install
     * ourselves. See AutoLaunchCondition.
     */
    private AutoLaunchCondition condition = null;

    /**
     * Constructor
     */
    public AutoLaunch(File resourcePath, File appRoot) {
        this.resourcePath = resourcePath;
        this.appRoot = appRoot;
    }

    /**
     * Sets the AutoLaunchCondition. By default we are allowed to install.
     */
    public final void setCondition(AutoLaunchCondition condition) {
        // Passing null restores the default of allowing installation.
        this.condition = condition;
    }

    /**
     * Returns true if we should be installed/autolaunched on this computer,
     * false otherwise. See AutoLaunchCondition.
     */
    public final boolean isAutoLaunch() {
        // When a condition is set, the whole decision is delegated to it.
        if(condition != null)
            return condition.shouldLaunch();
        // default to installed
        return true;
    }

    /**
     * Attempts to return whether drarania's autolaunch is correctly set on the
     * system so that it starts on the user's next login session. If it cannot be
     * determined, this method throws an exception.
     */
    public abstract boolean isLaunchEnabled() throws AutoLaunchException;

    /**
     * Attempts to set drarania's autolaunch so that it will start on the
     * user's next login session. Exceptions will be thrown if the underlying
     * autolaunch endpoint cannot be set correctly.
     * @param enable if true, sets autolaunch to start, if false, prevents
     *               drarania from starting on the user's next login session
     */
    public abstract void setLaunchEnabled(boolean enable) throws AutoLaunchException;

    /**
     * Uninstalls autolaunch from the system.
     */
    public abstract void uninstall() throws AutoLaunchException;

    /**
     * Installs drarania autolaunch on the system.
     */
    public abstract void install() throws AutoLaunchException;

    /**
     * Creates an AutoLaunch instance using current user dir for application
     * root and resource dir.
     */
    public static AutoLaunch createDefault() throws AutoLaunchException {
        // Both paths come from the working directory, so the process must start in the application
        // folder.
        return create(new File(System.getProperty("user.dir")), new File(System.getProperty("user.dir")));
    }

    /**
     * Creates an AutoLaunch instance and returns it.
     */
    public static AutoLaunch create(final File resourceDir, final File appRoot) throws AutoLaunchException {
        // os.name must match exactly, so other Windows releases, Linux and any variant spelling
        // fall through to the exception. Windows 7 and 8 share the scheduled-task implementation,
        // while XP uses a Startup folder shortcut.
        if(System.getProperty("os.name").equals("Mac OS X")) {
            return new MacAutoLaunch(resourceDir, appRoot);
        } else if(System.getProperty("os.name").equals("Windows 7")) {
            return new WindowsTaskAutoLaunch(resourceDir, appRoot);
        } else if(System.getProperty("os.name").equals("Windows XP")) {
            return new WindowsStartupAutoLaunch(resourceDir, appRoot);
        } else if(System.getProperty("os.name").equals("Windows 8")) {
            return new WindowsTaskAutoLaunch(resourceDir, appRoot);
        }
        // Callers must handle this on every unlisted system; there is no fallback manager.
        throw new AutoLaunchException("Could not create an Auto Launch manager for: " + System.getProperty("os.name"));
    }
}
