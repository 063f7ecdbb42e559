package drarania.config.autolaunch;

import java.io.File;

/**
 * Command-line entry point. Called as:
 * SetAutoLaunchCmd (enable|disable|add|remove) [dir]
 * where dir is used as both resource dir and application root and defaults
 * to the current working directory.
 */
public class SetAutoLaunchCmd {
    public static void main(String[] args) throws AutoLaunchException {
        if(args.length <= 0) {
            System.err.println("Missing argument");
            System.exit(1);
        }
        String command = args[0];
        // Without a second argument, the working directory serves as both resource directory and
        // application root.
        String dir = args.length > 1 ? args[1] : System.getProperty("user.dir");
        AutoLaunch autoLaunch = AutoLaunch.create(new File(dir), new File(dir));
        // An unknown command is silently ignored, but create() has already thrown on an
        // unsupported OS.
        if("enable".equals(command)) {
            autoLaunch.setLaunchEnabled(true);
        } else if("disable".equals(command)) {
            autoLaunch.setLaunchEnabled(false);
        } else if("add".equals(command)) {
            autoLaunch.install();
        } else if("remove".equals(command)) {
            autoLaunch.uninstall();
        }
    }
}
