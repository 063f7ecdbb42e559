package drarania.util.install;

import gnu.getopt.Getopt;

/**
 * This class serves as a no-op install class.
 * 
 */
public final class NoopInstallUtil extends InstallUtil {

    /**
     * Parses only the shared directory option. apply does nothing, so main just logs and reads the
     * client ID.
     */
    public NoopInstallUtil(String[] argv) {
        super(argv);
    }

    @Override
    public final void apply() {
    }

    @Override
    protected final void defineOptions() {
    }

    @Override
    protected final void handleOption(int c, Getopt g) {
    }
}
