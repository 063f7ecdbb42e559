/*
 * Installer step that sets up auto launch for the --directory path, passing that one path as both
 * arguments to AutoLaunch.create. Its option hooks run inside the base-class constructor:
 * defineOptions adds one long option mapped to 'l', and handleOption stores that option's argument
 * in partnerArg.
 */
package drarania.util.install;

import java.io.File;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;
import drarania.config.autolaunch.AutoLaunch;
import drarania.config.autolaunch.AutoLaunchException;
import drarania.util.Logger;

/**
 * Configures auto launch during installation.
 */
public final class AutoLaunchInstallUtil extends InstallUtil {

    private static final Logger log = Logger.getInstance();
    /**
     * Assigned while the base constructor parses arguments, before this class's field initializers
     * run, so it must stay without an initializer or the parsed value would be reset to null.
     */
    private String partnerArg;

    public AutoLaunchInstallUtil(String[] argv) {
        super(argv);
    }

    @Override
    public final void apply() {
        AutoLaunch launch;
        try {
            launch = AutoLaunch.create(new File(this.getDirectory()),
                new File(this.getDirectory()));
            launch.setCondition(null);
            launch.install();
        } catch (AutoLaunchException ex) {
            // Failures are logged and swallowed, so main still logs its end marker.
            log.logError("Could not configure auto launch", ex);
        }
    }

    @Override
    protected final void defineOptions() {
        addOption(new LongOpt("dashlane", LongOpt.REQUIRED_ARGUMENT, null, 'l'));
    }
    @Override
    protected final void handleOption(int c, Getopt g) {
        log.logLine("Parsing " + (char) c);
        switch (c) {
            case 'l':
                log.logLine("Setting acme to " + g.getOptarg());
                this.partnerArg = g.getOptarg();
                log.logLine("Acme = " + this.partnerArg);
                break;
            default:
                break;
        }
    }
}
