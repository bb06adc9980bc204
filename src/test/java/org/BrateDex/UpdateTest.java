/*
 * Tests the update check and download against a local HTTP server that answers every path with one
 * given body and counts requests. jar() builds a copy of the plug-in jar whose plugin.yml declares
 * another version. serve() starts the site, points the parkour.updateUrl system property at it and
 * restarts, so the check runs during start. down() stops the site and restores the property after
 * each test.
 */
package org.BrateDex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UpdateTest extends ServerTest {
	private HttpServer site;
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Saved before any test changes it, for down to restore.
	 */
	private final String url = System.getProperty("parkour.updateUrl");

	/** The built jar with the plugin.yml version changed and moved to the end. */
	private static byte[] jar(String version) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(System.getProperty("parkour.jar"))); ZipOutputStream out = new ZipOutputStream(b)) {
			// Entries are copied in order, each body read whole before the next entry.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				byte[] data = IOUtils.toByteArray(in);
				// Only plugin.yml changes: its version: 1.0 line is dropped and a new one appended
				// at the end.
				if (e.getName().equals("plugin.yml"))
					data = new String(data, StandardCharsets.UTF_8).replace("version: 1.0\n", "").concat("version: " + version + "\n").getBytes(StandardCharsets.UTF_8);
				// New entries carry only the name, so sizes and checksums are worked out again on
				// writing.
				out.putNextEntry(new ZipEntry(e.getName()));
				out.write(data);
			}
		}
		return b.toByteArray();
	}

	/** Serves the body as the update site and restarts the server pointed at it; returns what the start printed. */
	private String serve(byte[] body) throws Exception {
		// Port 0 lets the system pick a free port, read back after start.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", x -> {
			requests.incrementAndGet();
			// Every request gets status 200 and the whole body, whatever the path.
			x.sendResponseHeaders(200, body.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(body);
			}
		});
		site.start();
		System.setProperty("parkour.updateUrl", "http://127.0.0.1:" + site.getAddress().getPort() + "/latest");
		return restart();
	}

	@After
	public void down() {
		if (site != null)
			site.stop(0);
		System.setProperty("parkour.updateUrl", url);
	}

	@Test
	public void update() throws Exception {
		byte[] newer = jar("2.0");
		// 2.0 is newer than 1.0, so the start reports it.
		assertTrue(serve(newer).contains("Newer version available for download!"));
		// After 72000 ticks the op is told; Alex, no op, receives no message, and the console
		// cannot use stats.
		String out = run("join Steve", "op Steve", "join Alex", "tick 72000", "console course stats");
		assertTrue(out.contains("Version 2.0 is available, you have 1.0. Use /course update."));
		assertFalse(out.contains("[Alex] \u00a7"));
		assertTrue(out.contains("This command can only be used by players."));
		// The first update downloads; the file must equal the served jar byte for byte.
		out = run("console course update", "console course update");
		assertTrue(out.matches("(?s).*Downloading the update.*reload the server to use it.*"));
		assertArrayEquals(newer, FileUtils.readFileToByteArray(new File("plugins/Parkour.jar")));
		// Putting the built jar back returns the plug-in to 1.0 for the player run.
		FileUtils.copyFile(new File(System.getProperty("parkour.jar")), new File("plugins/Parkour.jar"));
		restart();
		out = run("join Steve", "op Steve", "Steve /course update", "Steve /course update");
		assertTrue(out.matches("(?s).*\\[Steve\\][^\n]*Downloading the update.*\\[Steve\\][^\n]*reload the server to use it.*"));
		assertArrayEquals(newer, FileUtils.readFileToByteArray(new File("plugins/Parkour.jar")));
		restart();
		// Now running 2.0, the plug-in finds nothing newer.
		assertTrue(run("console course update").contains("You are using the newest version (2.0)."));
		// Parkour.CheckUpdates false: no request reaches the site
		server.stop();
		FileUtils.copyFile(new File(System.getProperty("parkour.jar")), new File("plugins/Parkour.jar"));
		FileUtils.writeStringToFile(new File("plugins/Parkour/config.yml"), "Parkour:\n  CheckUpdates: false\n", "UTF-8");
		// Only requests made after this start are counted.
		requests.set(0);
		server.start();
		out = run("join Steve", "op Steve", "tick 72000", "Steve /course update");
		assertTrue(out.contains("You are using the newest version (1.0)."));
		assertEquals(0, requests.get());
	}

	@Test
	public void brokenSite() throws Exception {
		// With the initial update URL the download fails, is logged, and loading still succeeds.
		String out = restart();
		assertTrue(out.contains("Failed to build connection or download .jar"));
		assertTrue(out.contains("Successfully loaded!"));
		// A body that is no jar makes fetching fail.
		out = serve("no jar".getBytes());
		assertTrue(out.contains("Failed to fetch data."));
		assertTrue(out.contains("Successfully loaded!"));
		// Each serve creates a new site, so the previous one is stopped first.
		site.stop(0);
		// A version part that is not a number throws NumberFormatException, which is logged; 1.0
		// then counts as newest.
		out = serve(jar("2.0-beta"));
		assertTrue(out.contains("NumberFormatException"));
		assertTrue(out.contains("Successfully loaded!"));
		out = run("join Steve", "op Steve", "Steve /course create A", "Steve /course update");
		assertTrue(out.contains("Course created."));
		assertTrue(out.contains("You are using the newest version (1.0)."));
		site.stop(0);
		// versions compare part by part: 0.9.9 is older than 1.0
		assertTrue(serve(jar("0.9.9")).contains("You are using the latest version!"));
	}
}
