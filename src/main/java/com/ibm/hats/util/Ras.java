/*
 * Appends trace lines to trace.log under a root directory set by setRuntimeRootDirectory, and
 * writes nothing before one is set. Whether ordinary trace calls write depends on anyTracing.
 * checkForRasUpdates refreshes that flag from ras.properties only when the file's modification
 * time changes. Exception traces skip the flag check.
 */
package com.ibm.hats.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

/**
 * The runtime's trace. The settings file ras.properties in the runtime root directory turns
 * tracing on (trace=true); trace lines go to trace.log in the same directory. Exceptions are
 * always recorded.
 */
public class Ras {

	public static final String SETTINGS_FILE = "ras.properties";
	public static final String TRACE_FILE = "trace.log";

	public static boolean anyTracing = false;

	private static File rootDirectory;
	/**
	 * -1 never equals a real modification time or the 0 used for a missing file, so the next check
	 * with a root directory set reads the settings.
	 */
	private static long settingsModified = -1;

	public static synchronized void setRuntimeRootDirectory(String dir) {
		// A null directory stops all writing but leaves anyTracing as it was.
		rootDirectory = dir == null ? null : new File(dir);
		settingsModified = -1;
		checkForRasUpdates();
	}

	public static synchronized void checkForRasUpdates() {
		if (rootDirectory == null) {
			return;
		}
		File settings = new File(rootDirectory, SETTINGS_FILE);
		// A missing file counts as time 0, so deleting ras.properties changes the time, reloads
		// empty settings and turns tracing off.
		long modified = settings.exists() ? settings.lastModified() : 0;
		if (modified == settingsModified) {
			return;
		}
		settingsModified = modified;
		Properties props = new Properties();
		if (modified != 0) {
			try (InputStream in = new FileInputStream(settings)) {
				props.load(in);
			} catch (IOException e) {
				// unreadable settings leave tracing off
			}
		}
		anyTracing = Boolean.parseBoolean(props.getProperty("trace", "false").trim());
	}

	public static void traceEntry(String className, String methodName) {
		trace(className, methodName, "Entry");
	}

	public static void traceExit(String className, String methodName) {
		trace(className, methodName, "Exit");
	}

	public static void traceExit(String className, String methodName, Object result) {
		trace(className, methodName, "Exit: " + result);
	}

	public static void trace(String className, String methodName, String message) {
		if (anyTracing) {
			write(className, methodName, message, null);
		}
	}

	/**
	 * The component number is not used; the message goes to the plain trace.
	 */
	public static void trace(long component, String className, String methodName, String message) {
		trace(className, methodName, message);
	}

	public static void traceException(String className, String methodName, int id, Throwable t) {
		traceException(className, methodName, id, t, null);
	}

	public static void traceException(String className, String methodName, int id, Throwable t, String message) {
		write(className, methodName, "Exception " + id + (message == null ? "" : ": " + message), t);
	}

	/**
	 * The file is opened in append mode for each line and closed again; the method is synchronized
	 * so lines from concurrent requests in this JVM do not interleave.
	 */
	private static synchronized void write(String className, String methodName, String message, Throwable t) {
		if (rootDirectory == null) {
			return;
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(rootDirectory, TRACE_FILE), true))) {
			out.println(new Date() + " " + className + "." + methodName + " " + message);
			if (t != null) {
				t.printStackTrace(out);
			}
		} catch (IOException e) {
			// the trace must never break the request
		}
	}
}
