/*
 * Manages autolaunch through a Windows scheduled task driven by the schtasks command. The
 * constructor captures the user's name and domain, which writeTaskXml substitutes into an XML
 * template when the task must be created. queryEnabled reports true only when the query output
 * contains Ready or Running, while taskExists accepts a task in any state. That difference lets
 * applyEnabled tell a disabled task, which it re-enables with /Change, from a missing one, which
 * it creates. Uninstall deletes the task outright instead of disabling it.
 */
package drarania.config.autolaunch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import drarania.util.ProcessException;
import drarania.util.ProcessUtility;

/**
 * Implementation of Auto Launch for Windows 7 and 8
 */
public final class WindowsTaskAutoLaunch extends FlagAutoLaunch {
    /**
     * User credentials (name and Windows domain)
     */
    private String userName, userDomain;

    /**
     * Constructor
     */
    protected WindowsTaskAutoLaunch(final File resourcePath, final File appRoot) throws AutoLaunchException {
        super(resourcePath, appRoot);
        // get user credentials
        try {
            // Each value comes from a cmd echo, trimmed to drop the trailing line break; any
            // failure aborts construction with AutoLaunchException.
            userName = ProcessUtility.runForOutput("cmd /c \"echo %USERNAME%\"").trim();
            userDomain = ProcessUtility.runForOutput("cmd /c \"echo %USERDOMAIN%\"").trim();
        } catch(IOException e) {
            throw new AutoLaunchException("IOException retrieving user credentials: " + e.getMessage(), e);
        } catch(InterruptedException e) {
            logger.logLine("Interrupted retrieving user credentials.");
            Thread.currentThread().interrupt();
            // The interrupt flag is restored before failing so callers further up can still see
            // it.
            throw new AutoLaunchException("Interrupted retrieving user credentials.", e);
        } catch(ProcessException e) {
            throw new AutoLaunchException("Could not retrieve user credentials, command returned error code "
                                           + e.exitCode, e);
        }
    }

    /**
     * Returns the autostart state by querying the scheduled task.
     */
    @Override
    public final boolean queryEnabled() throws AutoLaunchException {
        try {
            String result = ProcessUtility.runForOutput("schtasks /Query /TN launchspotflux", null, 2000);
            // Output that contains neither word, as for a disabled task, counts as not enabled,
            // though taskExists would still return true.
            return result.contains("Ready") || result.contains("Running");
        } catch(IOException e) {
            throw new AutoLaunchException("Error when testing for scheduled task: " + e.getMessage(), e);
        } catch(InterruptedException e) {
            logger.logLine("Interrupted testing for scheduled task.");
            Thread.currentThread().interrupt();
        } catch(ProcessException e) {
            // command did not exit zero: task does not exist, so return false
            logger.logLine("Scheduled task was not found, error code " + e.exitCode + ", reporting !isAutoLaunch.");
        }
        // Reached after an interruption or a nonzero exit, and both are reported as not enabled.
        return false;
    }

    /**
     * Returns true if the task exists
     */
    private boolean taskExists() throws AutoLaunchException {
        try {
            // Only the exit code matters: zero means the task exists in any state, and the output
            // is ignored.
            ProcessUtility.runForOutput("schtasks /Query /TN launchspotflux");
            return true;
        } catch(IOException e) {
            throw new AutoLaunchException("IOException testing for scheduled task: " + e.getMessage(), e);
        } catch(InterruptedException e) {
            logger.logLine("Interrupted testing for scheduled task.");
            Thread.currentThread().interrupt();
        } catch(ProcessException e) {
            // command did not exit zero: task does not exist, so return false
            logger.logLine("Scheduled task was not found, error code " + e.exitCode + ", reporting !taskExists.");
        }
        return false;
    }

    /**
     * Replaces parameters in XML template to set up task
     */
    private void writeTaskXml(final File template, final File outputFile) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(template));
        BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));
        String str = null;
        StringBuilder sb = new StringBuilder("");
        // Substitution works line by line, so a placeholder split across two lines would stay
        // unreplaced.
        while((str = br.readLine()) != null) {
            str = str.replace("$(USERDOMAIN)", userDomain);
            str = str.replace("$(USERNAME)", userName);
            // Example: with appRoot C:\App the command becomes C:\App\drarania.exe and the start
            // directory is C:\App.
            str = str.replace("$(COMMAND)", this.appRoot.getAbsolutePath() + File.separator + "drarania.exe");
            str = str.replace("$(STARTIN)", this.appRoot.getAbsolutePath());
            sb.append(str + "\n");
            bw.write(str + "\n");
        }
        br.close();
        bw.close();
        logger.logLine("Scheduled task XML Template:\n==========\n" + sb.toString());
    }

    /**
     * Sets the autostart state.
     */
    @Override
    public final void applyEnabled(boolean enable) throws AutoLaunchException {
        // isLaunchEnabled runs schtasks, so this line and the next each launch the query command.
        logger.logLine("Setting autolaunch to " + enable +  " on Win7, currently " + isLaunchEnabled());
        // Nothing is done when the task state already matches the request.
        if(isLaunchEnabled() == enable)
            return;
        // Example: enable=true with a disabled task fails the check above, finds the task here and
        // runs /Change /Enable rather than creating it again.
        if(this.taskExists()) {
            try {
                     if(enable)
                         ProcessUtility.execute(new String[] {"schtasks", "/Change", "/Enable", "/TN", "launchspotflux"});
                     else
                         ProcessUtility.execute(new String[] {"schtasks", "/Change", "/Disable", "/TN", "launchspotflux"});
            } catch(IOException e) {
                throw new AutoLaunchException("IOException updating scheduled task: " + e.getMessage(), e);
            } catch(InterruptedException e) {
                logger.logLine("Interrupted updating scheduled task.");
                Thread.currentThread().interrupt();
            } catch(ProcessException e) {
                throw new AutoLaunchException("Update of scheduled task returned error " + e.exitCode, e);
            }
        } else if(enable) {
            // Only reached when enabling and no task exists; disabling when no task exists runs no
            // command.
            logger.logLine("Setting up autolaunch task");
            File tempTaskPath = null;
            try {
                // Load in task XML and use to create task
                tempTaskPath = File.createTempFile("spotfluxtask", ".xml");
                // The template is filled into a temporary file because schtasks /Create /XML reads
                // the task definition from a path.
                writeTaskXml(new File(resourcePath, "windowstask.xml.template"), tempTaskPath);
                ProcessUtility.execute(new String[] {
                    "schtasks",
                    "/Create",
                    "/XML",
                    tempTaskPath.getAbsolutePath(),
                    "/TN",
                    "launchspotflux"
                });
            } catch(IOException e) {
                throw new AutoLaunchException("IOException creating scheduled task: " + e.getMessage(), e);
            } catch(InterruptedException e) {
                logger.logLine("Interrupted creating scheduled task.");
                Thread.currentThread().interrupt();
            } catch(ProcessException e) {
                throw new AutoLaunchException("Creation of scheduled task returned error " + e.exitCode, e);
            } finally {
                // The temporary file is removed on every outcome, including a failed schtasks
                // call.
                if(tempTaskPath != null) tempTaskPath.delete();
            }
        }
    }

    @Override
    public final void uninstall() throws AutoLaunchException {
        try {
            // /F suppresses the confirmation prompt; a nonzero exit, such as when no task exists,
            // becomes an AutoLaunchException, and the flag file is not touched.
            ProcessUtility.execute(new String[] {"schtasks", "/Delete", "/F", "/TN", "launchspotflux"});
        } catch(IOException e) {
            throw new AutoLaunchException("IOException deleting scheduled task: " + e.getMessage(), e);
        } catch(InterruptedException e) {
            logger.logLine("Interrupted deleting scheduled task");
            Thread.currentThread().interrupt();
        } catch(ProcessException e) {
            throw new AutoLaunchException("Deleting scheduled task returned error code " + e.exitCode, e);
        }
    }
}
