/*
 * Base for command-line installer steps: the constructor registers the --directory option (code
 * 'd'), lets the subclass add its own options, then parses argv with GNU getopt, keeping the
 * directory and passing every other option code to handleOption. main picks the subclass by
 * operating system type, checks that a client ID can be obtained, and only then calls apply; if
 * the ID lookup throws, no install action runs. Subclass hooks run during this constructor, before
 * subclass field initializers.
 */
package drarania.util.install;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;
import drarania.util.ClientIDManager;
import drarania.util.Environment;
import drarania.util.Logger;

/**
 * This class provides the base functionality for platform specific
 * installer activities.
 *
 */
public abstract class InstallUtil {

    private static final Logger log = Logger.getInstance();
    private List options = new LinkedList();
    /**
     * Never appended to, so Getopt gets an empty short-option string and only long options are
     * recognised; an unknown option comes back as '?' and reaches handleOption.
     */
    private StringBuilder optionString = new StringBuilder();

    private String directory;

    public InstallUtil(String[] args) {
        addOption(new LongOpt("directory", LongOpt.REQUIRED_ARGUMENT, null, 'd'));
        // Order matters: subclass options must be in the list before parseArgs copies it into the
        // array handed to Getopt.
        defineOptions();
        parseArgs(args);
    }

    public final String getDirectory() {
        return directory;
    }

    protected final void addOption(LongOpt newOption) {
        options.add(newOption);
    }
    
    /*
     * Add(newOption) any platform specific installation options here. 
     */
    protected abstract void defineOptions(); 

    private void parseArgs(String[] argv) {
        LongOpt[] longOptions = (LongOpt[]) options.toArray(new LongOpt[options.size()]);

        Getopt g = new Getopt("vpnclient", argv, optionString.toString(), longOptions);

        // Turns off getopt's own error printing; unknown options are returned as '?' instead.
        g.setOpterr(false);

        int c;
        while ((c = g.getopt()) != -1) {
            switch (c) {
                case 'd': // directory
                    directory = g.getOptarg();
                    break;
                default:
                    handleOption(c, g);
                    break;
            }
        }
    }

    /*
     *  Handle any platform specific installation options here. 
     */
    protected abstract void handleOption(int c, Getopt g);

    /*
     * Apply any platform specific install activities.
     */
    protected abstract void apply();

    public static void main(String[] argv) {

        Logger.reopenLogFile("InstallUtil.log", true);
        log.logLine("=== Install actions started ===");
        log.logLine(Arrays.toString(argv));

        InstallUtil installer = null;
        // OS type 0 selects the auto launch installer; every other OS has nothing to install.
        if (Environment.getOsType() == 0) {
            installer = new AutoLaunchInstallUtil(argv);
        } else {
            installer = new NoopInstallUtil(argv);
        }

        // Prints null when no --directory option was given.
        System.out.println("Directory: " + installer.directory);

        ClientIDManager idman = new ClientIDManager();
        UUID id = null;
        try {
            id = idman.getClientId();
            log.logLine("Client ID generated was: " + id);
        } catch (IOException e) {
            log.logError("Could not retrieve client ID", e);
            log.logLine("=== Install actions ended ===");
            return;
        }

        installer.apply(); // performs the actual installation procedure

        log.logLine("=== Install actions ended ===");

    }
}
