/*
 * Static helpers that sort the host into three OS codes and derive from them platform paths, a
 * diagnostic text report, dev-mode detection, the HTTP User-Agent and a dotted-version comparison.
 * Almost every method branches on getOsType, where 0 also covers any unrecognised OS and selects
 * Windows paths, commands and CRLF line endings. The report methods chain: getDiagnosticDump
 * appends getNetworkState, which appends getDnsState, and each section's command output comes from
 * runCommand; getConnectivityState is built separately. Paths are read from environment variables
 * and system properties on every call, with nothing cached.
 */
package drarania.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import drarania.ConnectivityUrls;
import drarania.Version;
import drarania.config.ConfigurationManager;

/**
 * Class for handling directories and environment information
 */
public class Environment extends ConnectivityUrls {

    /**
     * @return 2 for Mac OS X, 1 for Linux or SunOS, 0 for anything else (treated as Windows)
     */
    public static final int getOsType() {
        // os.name must match exactly, so a value such as Windows 10 or FreeBSD yields 0.
        if (System.getProperty("os.name").equals("Mac OS X")) {
            return 2;
        } else if (System.getProperty("os.name").equals("Linux") || System.getProperty("os.name").equals("SunOS")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * @return the path for the stock network services
     */
    public static String getStockPath() {
        // A working directory C:\app gives C:\app\.\stock on type 0, because getCurrentDirectory
        // keeps the dot; type 2 climbs one level into Resources beside it, and type 1 has no case
        // and returns null.
        switch (getOsType()) {
            case 2: // Mac OS X
                return getCurrentDirectory() + System.getProperty("file.separator") + ".." +
                        System.getProperty("file.separator") + "Resources" +
                        System.getProperty("file.separator") + "stock";
            case 0: // Windows
                return getCurrentDirectory() + System.getProperty("file.separator") + "stock";
        }
        return null;
    }

    /**
     * @return the path for the user's desktop directory
     */
    public static String getDesktopPath() {
        // If USERPROFILE or HOME is unset, concatenation yields the text null followed by the
        // separator and Desktop instead of failing.
        switch (getOsType()) {
            case 0:
                return new String(System.getenv("USERPROFILE") + System.getProperty("file.separator") + "Desktop");
            case 1:
            case 2:
                return new String(System.getenv("HOME") + System.getProperty("file.separator") + "Desktop");
        }
        // getOsType only returns 0, 1 or 2, so this line is not reached.
        return null;
    }

    /**
     * @return the absolute path of the current working directory
     */
    public static String getCurrentDirectory() {
        // File(".") keeps the dot, so the result ends with the separator and a dot, for example
        // /home/u/.
        return new File(".").getAbsolutePath();
    }

    /**
     * @return the path for temporary files
     */
    public static String getTempPath() {
        String tmpPath = null;

        switch (getOsType()) {
            case 0:
                // new String(null) throws NullPointerException, so a type 0 host without TMP fails
                // here rather than returning null; types 1 and 2 always get /tmp.
                tmpPath = new String(System.getenv("TMP"));
                break;
            case 2:
            case 1:
                tmpPath = new String("/tmp");
                break;
        }

        return tmpPath;
    }

    /**
     * @return the path for data files managed by the application
     */
    public static String getDataPath() {
        // This is the root for the client ID marker and for log files. Example: HOME=/home/u gives
        // /home/u/.drarania.
        String dataPath = null;

        switch (getOsType()) {
            case 0:
                // On type 0 the root is APPDATA plus .drarania; an unset variable gives a path
                // starting with the text null.
                dataPath = new String(System.getenv("APPDATA") + System.getProperty("file.separator") +
                        ".drarania");
                break;
            case 2:
            case 1:
                dataPath = new String(System.getenv("HOME") + System.getProperty("file.separator") +
                        ".drarania");
                break;
        }

        return dataPath;
    }

    /**
     * @return general dump of environment and current program state
     */

    @SuppressWarnings("deprecation")
    public static String getDiagnosticDump() {
        String reportMessage = "";

        reportMessage = "\nActive threads : " + Thread.activeCount() + "\n\n";
        Set<?> keyset = Thread.getAllStackTraces().keySet();
        java.util.Iterator<?> iter = keyset.iterator();
        while (iter.hasNext()) {
            Thread thread = (Thread) iter.next();
            reportMessage += "thread : " + thread.getName() + ", id : " + thread.getId() + "\n";
            // Thread.getAllStackTraces is called again for each thread, so a thread that ended
            // after the key set was taken has no entry; its name line stays, but no frames or
            // blank separator follow.
            StackTraceElement[] thStack = Thread.getAllStackTraces().get(thread);
            if (thStack != null) {
                if (thStack.length == 0) {
                    reportMessage = reportMessage + "\t<empty>" + "\n";
                } else {
                    for (int i = 0; i < thStack.length; i++) {
                        StackTraceElement element = thStack[i];
                        reportMessage = reportMessage + "\tat " + element.toString() + "\n";
                    }
                }
                reportMessage += "\n";
            }
        }

        reportMessage += "Configuration dump:\n\n";
        ConfigurationManager cfgMgr = ConfigurationManager.getInstance();
        // Configuration text comes from the ConfigurationManager singleton's dumpSettings and sits
        // between the thread stacks and the host properties.
        reportMessage = reportMessage + cfgMgr.dumpSettings();

        reportMessage = reportMessage + "\nHost and environment information:\n\n";
        reportMessage += "os.name: " + System.getProperty("os.name") + "\n";
        reportMessage += "os.arch: " + System.getProperty("os.arch") + "\n";
        reportMessage += "os.version: " + System.getProperty("os.version") + "\n";
        reportMessage += "user.name: " + System.getProperty("user.name") + "\n";
        reportMessage += "user.region: " + System.getProperty("user.region") + "\n";
        reportMessage += "user.timezone: " + System.getProperty("user.timezone") + "\n";
        reportMessage += "java.class.path: " + System.getProperty("java.class.path") + "\n";
        reportMessage += "java.class.version: " + System.getProperty("java.class.version") + "\n";
        reportMessage += "java.compiler: " + System.getProperty("java.compiler") + "\n";
        reportMessage += "java.home: " + System.getProperty("java.home") + "\n";
        reportMessage += "java.io.tmpdir: " + System.getProperty("java.io.tmpdir") + "\n";
        reportMessage += "java.version: " + System.getProperty("java.version") + "\n";
        reportMessage += "java.vendor: " + System.getProperty("java.vendor") + "\n";
        reportMessage += "java.vendor.url: " + System.getProperty("java.vendor.url") + "\n";

        reportMessage = reportMessage + "\nLocale information:\n\n";
        reportMessage += Locale.getDefault().toString() + "\n";

        reportMessage = reportMessage + "\nClient information:\n\n";
        // The overridden version is listed only while an override is active; the Version line
        // always shows getDefaultVersion.
        if (Version.isVersionOverridden()) {
            reportMessage += "fakeVersion: " + Version.getVersion() + "\n";
        }
        reportMessage += "Version: " + Version.getDefaultVersion() + "\n";
        reportMessage += "homePath: " + getDataPath() + "\n";
        // No newline follows pwd; the network section starts with its own CRLF pairs. The
        // connectivity trace is not part of this dump.
        reportMessage += "pwd: " + getCurrentDirectory();

        reportMessage += getNetworkState();

        return reportMessage;
    }

    /**
     * @return dump of DNS related entries
     */
    public static String getDnsState() {
        StringBuilder result = new StringBuilder("\r\n\r\n====== DNS State =====");
        // Type 2 runs two lookups, the second against a fixed resolver, then falls through into
        // case 1's break; type 1 gets only the header and footer.
        switch (getOsType()) {
            case 0:
                result.append("\r\nnslookup www.vpnclient.example: {\r\n");
                // If runCommand could not start the command it returns null, and
                // StringBuilder.append writes the text null.
                result.append(runCommand("nslookup www.vpnclient.example"));
                result.append("}\r\n");
                break;
            case 2:
                result.append("\ndig www.vpnclient.example A: {\n");
                result.append(runCommand("dig www.vpnclient.example A"));
                result.append("}\n");
                result.append("\ndig @203.0.113.253 www.vpnclient.example A: {");
                result.append(runCommand("dig @203.0.113.253 www.vpnclient.example A"));
                result.append("}\n");
            case 1:
                break;
        }
        result.append("\r\n====================\r\n");
        return result.toString();
    }

    /**
     * @return dump of routing and connectivity information
     */
    public static String getNetworkState() {
        StringBuilder result = new StringBuilder("\r\n\r\n====== Network State =====");
        // Type 0 dumps interface and routing tables, type 2 adds DNS and proxy settings from
        // scutil and falls through to case 1, and type 1 adds nothing between header and footer.
        switch (getOsType()) {
            case 0:
                result.append("\r\n\r\nipconfig /all: {\r\n");
                result.append(runCommand("ipconfig /all"));
                result.append("}\r\n");
                result.append("\r\nroute print: {\r\n");
                result.append(runCommand("route print"));
                result.append("}\r\n");
                break;
            case 2:
                result.append("\n\nifconfig -a: {\n");
                result.append(runCommand("ifconfig -a"));
                result.append("}\n");
                result.append("\nnetstat -nr: {\n");
                result.append(runCommand("netstat -nr"));
                result.append("}\n");
                result.append("\nscutil --dns: {\n");
                result.append(runCommand("scutil --dns"));
                result.append("}\n");
                result.append("\nscutil --proxy: {\n");
                result.append(runCommand("scutil --proxy"));
                result.append("}\n");
            case 1:
                break;
        }
        result.append("\r\n====================\r\n");
        // The DNS section is always appended after the network footer, whatever the OS.
        result.append(getDnsState());
        return result.toString();
    }

    /**
     * Reports on connectivity problems
     *
     * @return dump of traceroute
     */
    public static String getConnectivityState() {
        StringBuilder result = new StringBuilder("\r\n\r\n====== Connectivity State =====");
        // Only types 0 and 2 run trace and ping commands, and type 1 returns just the header and
        // footer. The commands run synchronously, so the call lasts as long as the trace takes.
        switch (getOsType()) {
            case 0:
                result.append("\r\ntracert 4.2.2.1: {\r\n");
                result.append(runCommand("tracert 4.2.2.1"));
                result.append("}\r\n");
                result.append("\r\nping 4.2.2.1: {\r\n");
                result.append(runCommand("ping 4.2.2.1"));
                result.append("}\r\n");
                break;
            case 2:
                result.append("\ntraceroute 4.2.2.1: {\n");
                result.append(runCommand("traceroute 4.2.2.1"));
                result.append("}\n");
                result.append("\nping -t 3 4.2.2.1: {\n");
                result.append(runCommand("ping -t 3 4.2.2.1"));
                result.append("}\n");
            case 1:
                break;
        }
        result.append("\r\n====================\r\n");
        return result.toString();
    }

    /**
     * @return execute given command and put into string, ignoring errors
     */
    private static String runCommand(final String cmd) {
        // result stays null only when exec itself fails; once the process starts it is at least an
        // empty string.
        String result = null;
        Runtime run = Runtime.getRuntime();
        try {
            // Runtime.exec(String) splits cmd on whitespace and runs it without a shell.
            Process pr = run.exec(cmd);
            BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));
            result = "";
            String line;
            // Only standard output is read, and lines are rejoined with the platform ending:
            // output lines a and b come back as a\nb\n on types 1 and 2.
            while ((line = buf.readLine()) != null) {
                result += line;
                if (getOsType() == 0) {
                    result += "\r\n";
                } else {
                    result += "\n";
                }
            }
            // waitFor runs only after standard output reaches end of file; an IOException or
            // interrupt returns whatever was gathered so far, which is still null if exec failed.
            pr.waitFor();
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        return result;
    }

    public static boolean isDevMode() {
        Map<String, String> env;

        env = System.getenv();
        // Dev mode is on if the DRARANIA_DEV variable exists with any value, or if
        // HOME/.drarania_dev exists.
        if (env.containsKey("DRARANIA_DEV") || new File(System.getenv("HOME"), ".drarania_dev").exists()) {
            return true;
        }
        return false;
    }

    /**
     * @return userAgent string used for HTTP communication
     */
    public static String getUserAgent() {
        String version = Version.getVersion();
        // Example: os.name Linux and os.arch amd64 give VpnClient/<version> (Linux; <os.version>;
        // amd64).
        return "VpnClient" + "/" + version + " (" + System.getProperty("os.name") + "; " +
                System.getProperty("os.version") + "; " + System.getProperty("os.arch") + ")";
    }

    /**
     * Parse version strings and return true if latestVersion is newer than installedVersion; false otherwise.
     *
     * @param installedVersion is REQUIRED to be in the format i.j.k.l where i, j, k, and l are non-negative integers.
     */

    public static boolean isNewerVersion(String installedVersion, String latestVersion) {
        if (installedVersion == null) {
            return false;
        }
        if (latestVersion == null) {
            return false;
        }
        // Equal strings return false before any parsing, so identical non-numeric strings never
        // throw.
        if (installedVersion.equals(latestVersion)) {
            return false;
        }

        StringTokenizer latestStr = new StringTokenizer(latestVersion, ".");
        StringTokenizer installedStr = new StringTokenizer(installedVersion, ".");
        while (latestStr.hasMoreTokens() && installedStr.hasMoreTokens()) {
            String current = latestStr.nextToken();
            // A token that is not an int throws NumberFormatException to the caller.
            int currentInstalledToken = Integer.parseInt(installedStr.nextToken());
            int currentLatestToken = Integer.parseInt(current);
            if (currentLatestToken > currentInstalledToken) {
                return true;
            } else if (currentLatestToken < currentInstalledToken) {
                return false;
            }
        }

        // When all shared tokens are equal, only a longer latest counts as newer: latest 1.2.0
        // beats installed 1.2, while installed 1.2.0 against latest 1.2 gives false.
        if (latestStr.hasMoreTokens()) {
            return true;
        } else {
            return false;
        }
    }

    public static void main(String[] args) {
        System.out.println("User desktop: " + getDesktopPath());
    }
}
