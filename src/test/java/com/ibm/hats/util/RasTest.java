/*
 * Points Ras at a temporary root and checks that its settings file controls tracing. With
 * trace=true, an entry trace reaches the trace file. After trace=false and checkForRasUpdates,
 * tracing is off, but traceException still writes the exception.
 */
package com.ibm.hats.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RasTest {

	@Test
	public void settingsFileSwitchesTracingAndExceptionsAlwaysRecord() throws Exception {
		File root = Files.createTempDirectory("ras").toFile();
		File settings = new File(root, Ras.SETTINGS_FILE);
		File log = new File(root, Ras.TRACE_FILE);
		Files.write(settings.toPath(), "trace=true\n".getBytes());
		// Reads the settings file from the new root, so the file must be written first.
		Ras.setRuntimeRootDirectory(root.getPath());
		assertTrue(Ras.anyTracing);
		Ras.traceEntry("C", "m");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("C.m Entry"));

		Files.write(settings.toPath(), "trace=false\n".getBytes());
		// Moves the modification time 2 seconds later, so checkForRasUpdates sees a newer file
		// even if the rewrite fell in the same timestamp tick.
		settings.setLastModified(settings.lastModified() + 2000);
		Ras.checkForRasUpdates();
		assertFalse(Ras.anyTracing);
		Ras.traceException("C", "failing", 1, new IllegalStateException("boom"));
		String trace = new String(Files.readAllBytes(log.toPath()));
		assertTrue(trace.contains("C.failing Exception 1"));
		assertTrue(trace.contains("IllegalStateException: boom"));
	}
}
