/*
 * Reads an OpenVPN-style option file into a map of option names to values, copying inline <ca>,
 * <cert> and <key> blocks into temporary spawn files, then applies device, protocol and port
 * overrides derived from the name field. The constructor only records the path. patch does all
 * reading and writing, and calls createSpawnFile for a fresh temp file each time a block opens.
 * Neither options nor the derived fields are reset, so a second patch call adds to the first one's
 * results.
 */
package drarania.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import drarania.util.Environment;
import drarania.util.Logger;

public final class ConfigurationPatcher {

    private String path = null;
    private String name = null;
    /**
     * Maps option name to value: an option without a value maps to an empty string, and repeated
     * remote lines are joined with commas.
     */
    private Hashtable options = null;

    private int count = 0;
    private int endIndex = 4;
    private short port = -1;
    private int deviceType = -1;
    private int protocolType = -1;

    public ConfigurationPatcher(String path) {
        this.path = path;
        name = null;
        options = new Hashtable();
    }

    private static boolean isVowel(char c) {
        char x = Character.toLowerCase(c);

        return (x == 'a') || (x == 'e') || (x == 'i') || (x == 'o') || (x == 'u');
    }

    public final void patch() {

        try {
            FileWriter fileWriter = null;
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = null;
            String sectionEndTag = null;
            boolean isSection = false;

            if (name != null) {
                // The name must contain a dot. For a1194x.conf the part before the dot is a1194x,
                // so endIndex is 5 and points at its last character, x.
                endIndex = name.substring(0, name.indexOf('.')).length() - 1;
                char firstLetter = name.charAt(0);

                // An even digit or a vowel as first character picks tun, while an odd digit or any
                // other character picks tap. For a1194x.conf, a gives tun.
                if (Character.isDigit(firstLetter))
                    if (Character.getNumericValue(firstLetter) % 2 == 0)
                        deviceType = 0;
                    else
                        deviceType = 1;

                else if (isVowel(firstLetter))
                    deviceType = 0;
                else
                    deviceType = 1;

                char lastLetter = name.charAt(endIndex);

                // For the last character before the dot the digit rule is reversed: an even digit
                // gives udp and an odd one tcp. A vowel gives tcp and anything else udp, so x
                // gives udp.
                if (Character.isDigit(lastLetter))
                    if (Character.getNumericValue(lastLetter) % 2 == 0)
                        protocolType = 1;
                    else
                        protocolType = 0;

                else if (isVowel(lastLetter))
                    protocolType = 0;
                else
                    protocolType = 1;

                // The characters between the first and last ones must parse as a short, or a
                // NumberFormatException escapes patch. In a1194x.conf they are 1194.
                port = Short.valueOf(name.substring(1, endIndex));
            }

            while ((line = bufferedReader.readLine()) != null) {
                // These lines are dropped before the block check, so blank or comment lines inside
                // a <ca>, <cert> or <key> block never reach the spawn file.
                if (line.isEmpty() || (line.charAt(0) == '#') || (line.charAt(0) == ';'))
                    continue;

                if ((isSection) && (sectionEndTag != null)) {
                    // The closing tag must start the line. Until it does, each kept line goes to
                    // the open spawn file, not into options.
                    if (line.startsWith(sectionEndTag)) {
                        isSection = false;
                        sectionEndTag = null;
                        fileWriter.close();
                    } else {
                        fileWriter.write(line + "\n");
                    }
                    continue;
                }

                // Section start lines whose spawn file could not be created
                // are handled as ordinary options below.
                if (line.startsWith("<ca>")) {
                    File crtFile = createSpawnFile("ca.crt", 0);
                    if (crtFile != null) {
                        isSection = true;
                        sectionEndTag = "</ca>";
                        fileWriter = new FileWriter(crtFile);
                        continue;
                    }
                } else if (line.startsWith("<cert>")) {
                    File crtFile = createSpawnFile("cert.crt", 1);
                    if (crtFile != null) {
                        isSection = true;
                        sectionEndTag = "</cert>";
                        fileWriter = new FileWriter(crtFile);
                        continue;
                    }
                } else if (line.startsWith("<key>")) {
                    File crtFile = createSpawnFile("host.key", 2);
                    if (crtFile != null) {
                        isSection = true;
                        sectionEndTag = "</key>";
                        fileWriter = new FileWriter(crtFile);
                        continue;
                    }
                }

                String key = null;
                String value = null;
                int i;
                // Requiring i > 0 means a line with a leading space is stored whole and trimmed,
                // as a key with an empty value.
                if ((i = line.indexOf(' ')) > 0) {
                    key = line.substring(0, i).trim();
                    value = line.substring(i + 1).trim();
                    // The cut is made at whichever of # or ; comes first: 1194 ;a #b becomes 1194.
                    if (value.indexOf('#') != -1 || value.indexOf(';') != -1) {
                        i = value.indexOf('#');
                        if (i < 0 || (value.indexOf(';') != -1 && value.indexOf(';') < i))
                            i = value.indexOf(';');
                        value = value.substring(0, i).trim();
                    }
                    if (key.equals("remote")) {
                        // Two lines remote vpn1 443 and remote vpn2 443 end up as vpn1 443,vpn2
                        // 443.
                        if (options.containsKey("remote"))
                            value = options.get("remote") + "," + value;
                    }
                    options.put(key, value);
                } else {
                    options.put(line.trim(), "");
                }
            }
            bufferedReader.close();
            // A block left without its closing tag still gets its lines written.
            if (isSection)
                fileWriter.close();
        } catch (FileNotFoundException e) {
            // On a read failure the options read so far stay, and the overrides below still run.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (deviceType != -1) {
            switch (deviceType) {
                case 0:
                    options.put("dev", "tun");
                    break;
                case 1:
                    options.put("dev", "tap");
                    break;
            }
        }

        if (protocolType != -1) {
            switch (protocolType) {
                case 0:
                    options.put("proto", "tcp");
                    break;
                case 1:
                    options.put("proto", "udp");
                    break;
            }
        }

        if (port != -1) {
            // Needs a remote option, or the cast of null leads to a NullPointerException. Each
            // entry keeps only its host: with port 1194, vpn1 443,vpn2 443 becomes vpn1 1194
            // --remote vpn2 1194.
            String[] remotes = ((String) options.get("remote")).split(",");
            StringBuffer sb = new StringBuffer();
            sb.append(remotes[0].split("\\s")[0] + " " + port);
            for (int i = 1; i < remotes.length; i++) {
                sb.append(" --" + "remote " + remotes[i].split("\\s")[0] + " " + port);
            }
            options.put("remote", sb.toString());
        }
    }

    private File createSpawnFile(String section, int id) {
        // Each section always maps to the same file name in the temp directory, so a later block
        // of the same kind replaces the earlier file.
        String file = Environment.getTempPath() + System.getProperty("file.separator") + "spwnd"
                + section;

        File crt = new File(file);

        if (crt.exists())
            crt.delete();

        try {
            crt.createNewFile();
        } catch (IOException exc) {
            // A null result makes patch treat the start tag as an ordinary option line.
            return null;
        }

        // The file is removed when the JVM exits, not when patch returns, so the written block
        // stays readable for the rest of the run.
        crt.deleteOnExit();
        Logger.getInstance().logLine("ConfigurationPatcher: spawn file " + file);

        return crt;
    }
}
