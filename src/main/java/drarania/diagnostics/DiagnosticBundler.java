package drarania.diagnostics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import drarania.util.Environment;
import drarania.util.Logger;
import drarania.util.ProcessException;
import drarania.util.ProcessUtility;

/**
 * This class is responsible for creating the information bundle
 * that can be sent to support.
 */
public class DiagnosticBundler {
	/**
	 * This is the logger for this Class.  There are also a few that
	 * log stuff to the file that is in the bundle created.
	 */
	private static Logger logger = new Logger(1);
	
	/**
	 * This will be written to the log file that is put in the bundle.
	 */
	private StringBuilder log;
	
	/**
	 * This will write a log message to the logger and also
	 * write the log message to the log being sent.
	 */
	private void logMessage(String message) {
		// log is only created in createBundle, so this must not run before it.
		logger.logLine(message);
		log.append(message);
		log.append("\n");
	}

	
	/**
	 * Adds the files directly inside a folder to the zip, without
	 * descending into subdirectories.
	 */
	private void addDirectoryToZip(File f, ZipOutputStream out, boolean ignoreExes)
    	throws IOException
    {
		// Recursion off and no name patterns, so only the top-level files of f are added, still
		// minus script and executable names.
		addDirectoryTree(null, f, out, false, null);
    }

	/**
	 * Adds the files of a folder to the zip, skipping script and executable
	 * files. Recurses into subdirectories when requested.
	 */
	private void addDirectoryTree(String prepend, File f, ZipOutputStream out, boolean recurse,
			List patterns)
    	throws IOException
    {
    	if(f == null) {
    		logMessage("addDir: Directory given is null. Ignoring.");
    		return;
    	}
    	if(!f.isDirectory()) {
    		logMessage("addDir: " + f.getAbsolutePath() + " is not a directory. Ignoring.");
    		return;
    	}
    	String[] files = f.list();

		//get the prepend path: the parent prefix followed by this folder's name
    	String prependPath = (prepend != null ? prepend + System
				.getProperty("file.separator") : "")
				+ f.getName();
    	
    	
    	// if the path starts with a dot, strip all dots from it
    	if(prependPath.startsWith(".")) {
    		// Every dot is removed, not just the leading one: ".a.b" becomes "ab".
    		prependPath = prependPath.replace(".", "");
    	}
    	
    	File f_child;
    	FileInputStream fin = null;
    	BufferedInputStream in = null;
    	byte[] buffer = new byte[2048];
    	int len;
    	for(int i = 0; i < files.length; i++) {
    		f_child = new File(f, files[i]);
    		// The extension filter runs before the name patterns and applies to directory names
    		// too.
    		if(files[i].endsWith(".sh") ||
    				files[i].endsWith(".cmd") ||
    				files[i].endsWith(".exe") ||
    				files[i].endsWith(".bat") ||
    				files[i].endsWith(".vbs"))
    		{
    			// Skipping files such as *.sh, ..
    			continue;
    		}
    		// Only include names matching one of the given patterns
    		if(patterns != null) {
    			// Patterns must match the whole bare name: "sf_.*log" matches "sf_debug.log" but
    			// not "sf_debug.log.1".
    			boolean skip = true;
    			for(Iterator iPatterns = patterns.iterator(); iPatterns.hasNext(); ) {
    				String pattern = (String) iPatterns.next();
    				if(files[i].matches(pattern)) {
    					skip = false;
    					break;
    				}
    			}
    			if(skip) {
    				// It didn't match any of them, so skip it
    				continue;
    			}
    		}
    		logMessage("Adding: " + prependPath + 
        			System.getProperty("file.separator") +
        			files[i]
        	);
    		
    		// Check type. If it's a directory, addDir - else, write it
    		if(f_child.isDirectory()) {
    			// Subdirectories are only descended when the flag is set. Otherwise they are
    			// logged as added, but nothing is written for them.
    			if(recurse)
        			addDirectoryTree(prependPath, f_child, out,
        					recurse, patterns);
    		} else {
    			//this is where the actual writing happens
    			fin = new FileInputStream(f_child);
				in = new BufferedInputStream(fin, 2048);
    			// Write the filename with the path preceded to it.
        		ZipEntry e = new ZipEntry(prependPath + 
        			System.getProperty("file.separator") +
        			files[i]
        		);
        		// Entry names are built with the platform file separator, so the separator in the
        		// zip depends on the OS.
        		try {
        			out.putNextEntry(e);
        			while((len = in.read(buffer, 0, buffer.length)) != -1) {
        				out.write(buffer, 0, len);
        			}
        		} finally {
        			in.close();
        		}
    		}
    	}
    }
	
	/**
	 * This creates a listing of all the directories under given file.
	 */
	private void writeFileListing(File f, PrintWriter writer) {
		// Lists every path under f, files included, depth first. The null check covers directories
		// that cannot be listed.
		writer.write(f.getAbsolutePath());
		writer.write("\n");
    	String[] files;
    	if(f.isDirectory() && ((files = f.list()) != null)) {
    		for(int i = 0; i < files.length; i++) {
    			writeFileListing(new File(f, files[i]), writer);
    		}
    	}
	}
	
	/**
	 * This copies the hosts file to the diagnostics bundle.
	 */
	private void addHostsFile(ZipOutputStream out) throws IOException, InterruptedException, ProcessException {
		String hostsPath = null;
		// Only the Mac OS X and Windows hosts file locations are known.
		if(Environment.getOsType() == 2) {
			hostsPath = "/private/etc/hosts";
		} else if(Environment.getOsType() == 0) {
			// cmd expands %SYSTEMROOT%. trim() drops the trailing line break from the output.
			String sysRoot = ProcessUtility.runForOutput("cmd /c \"echo %SYSTEMROOT%\"").trim();
			hostsPath = sysRoot + "\\system32\\drivers\\etc\\hosts";
		}
		if(hostsPath == null) {
			logMessage("Could not find hosts file: unknown location for this platform");
			return;
		}
		File hostsFile = new File(hostsPath);
		if(!hostsFile.exists()) {
			logMessage("Could not find hosts file: " + hostsFile.getAbsolutePath());
			return;
		}

		// Write the filename with the path preceded to it.
		ZipEntry e = new ZipEntry("hosts");
		out.putNextEntry(e);
		FileInputStream fin = new FileInputStream(hostsFile);
		BufferedInputStream in = new BufferedInputStream(fin, 2048);
		byte[] buffer = new byte[2048];
		int len;
		try {
			while((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * This will zip up the diagnostic information and put it in the given directory.
	 * 
	 * @param saveLocation The directory where the bundle will be stored.
	 * The full filename will be /path/to/dir/drarania_diag_system_time_ms.zip
	 * @return The file that the data will be stored in.
	 */
	public final File createBundle(File saveLocation) throws IOException {
		FileOutputStream dest = null;
		ZipOutputStream out = null;
		File zipFile;
		PrintWriter w;
		
		// The target must be an existing directory. Nothing is created otherwise.
		if((saveLocation == null) || !saveLocation.exists() || !saveLocation.isDirectory()) {
			throw new IOException("The diagnostic bundle save location (" +
					(saveLocation != null ? saveLocation.getAbsolutePath() : "null") + ") must be an existing directory.");
		}
		// reset the log just in case this gets called more than once from
		// the application.
		log = new StringBuilder();

		//Opening zip file
		zipFile = new File(saveLocation,
			"drarania_diag_" + System.currentTimeMillis() + ".zip"
		);
		dest = new FileOutputStream(zipFile);
		out = new ZipOutputStream(new BufferedOutputStream(dest));
		// Text sections go through this writer into whichever zip entry is current. Each one is
		// flushed before the next putNextEntry, or its bytes would land in the following entry.
		w = new PrintWriter(out);
		logMessage("Opened output bundle: " + zipFile.getAbsolutePath());

		//Logs directory
		List patterns = new LinkedList();
		patterns.add("sf_\\.pid");
		patterns.add("sf_.*log");
		patterns.add("sfovpn.*");
		// The temp directory is walked recursively. Only files named sf_.pid, sf_…log or sfovpn…
		// are kept.
		addDirectoryTree(null, new File(Environment.getTempPath()), out, true, patterns);
		
		//Data directory
		addDirectoryToZip(new File(Environment.getDataPath()), out, false);

		//sysconfig
		out.putNextEntry(new ZipEntry("sysconfig.dump"));
		w.write(Environment.getDiagnosticDump());
		w.flush();
		
		//progdir
		out.putNextEntry(new ZipEntry("programdir.txt"));
		writeFileListing(new File(Environment.getCurrentDirectory()), w);
		w.flush();
		
		//processes
		out.putNextEntry(new ZipEntry("processes.txt"));
		writeProcessList(w);
		w.flush();
		
		//hosts file
		try {
			// IOException from copying the hosts file still aborts the bundle. Only interruption
			// and process failures are logged and skipped.
			addHostsFile(out);
		} catch (InterruptedException e1) {
			logMessage("Error copying hosts file: " + e1.getMessage());
		} catch (ProcessException e) {
			logMessage("Error copying hosts file: " + e.getMessage());
		}
		
		//diagnostic log
		out.putNextEntry(new ZipEntry("diagnostic_build.log"));
		// Written last so it includes the messages from every earlier step.
		w.write(log.toString());
		w.flush();
		
		// and we're done. :)
		w.close();
		out.close();
		return(zipFile);
	}

	/**
	 * Write out a diagnostic dump of the running processes to the
	 * writer given.
	 * 
	 * @param writer
	 * @throws IOException If something breaks.
	 */
	private void writeProcessList(final PrintWriter writer)
			throws IOException {
		// Spawn the process
		Process p;
		final List procOut;
		procOut = new ArrayList();
		p = null;

		// Any other OS type leaves p null, and "Failed to create process dump!" is written
		// instead.
		switch (Environment.getOsType()) {
		case 0:
			// Spawn the process
			p = Runtime.getRuntime().exec("tasklist /nh");
			break;

		case 1:
		case 2:
			// Spawn the process
			p = Runtime.getRuntime().exec("ps -aexf");
			break;

		default:
			break;

		}
		// Reading stops only when the command closes its output.
		final List outList = p == null ? null : getProcessOutput(procOut, p);

		// Write out the PS dump
		if (outList == null) {
			writer.write("Failed to create process dump!");
		} else {
			for (final Iterator iter = outList.iterator(); iter.hasNext();) {
				writer.write(iter.next() + "\n");
			}
		}

	}

	/**
	 * This gets the standard output of a given process.
	 * 
	 * @param procOut
	 * @param p
	 * @return The standard out of the given process.
	 */
	private List getProcessOutput(final List procOut, final Process p)
			throws IOException {
		String processLine;
		final BufferedReader is = new BufferedReader(new InputStreamReader(p
				.getInputStream()));
		while ((processLine = is.readLine()) != null) {
			procOut.add(processLine);
		}
		is.close();
		// procOut is filled in place and returned.
		return procOut;
	}

	/**
	 * This test for this class can just be ran right from here.
	 * @throws IOException 
	 */
	public static void main(String args[]) throws IOException {
		DiagnosticBundler d = new DiagnosticBundler();
		File zipFile = d.createBundle(new File("."));
		System.out.println("Bundle written to: " + zipFile.getAbsolutePath());
	}
}
