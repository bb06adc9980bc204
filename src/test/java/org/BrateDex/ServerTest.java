package org.BrateDex;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;

import standin.Console;

/**
 * Base of the tests: the stand-in server in the working folder (target/work), started with nothing but
 * the built plug-in jar in plugins/, and driven by console lines as a player or admin would.
 */
public abstract class ServerTest {
	protected Console server = new Console();

	@Before
	public void start() throws IOException {
		FileUtils.deleteDirectory(new File("plugins"));
		FileUtils.deleteDirectory(new File("world"));
		FileUtils.copyFile(new File(System.getProperty("parkour.jar")), new File("plugins/Parkour.jar"));
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Stops and starts the server in the same folder. */
	protected String restart() {
		return server.stop() + server.start();
	}

	/** Runs console lines; returns what they printed. */
	protected String run(String... lines) {
		StringBuilder b = new StringBuilder();
		for (String line : lines)
			b.append(server.line(line));
		return b.toString();
	}

	/** The slot of the last listed window item whose line holds the text. */
	protected static int slot(String out, String text) {
		Matcher m = Pattern.compile("(?m)^  (\\d+): .*" + Pattern.quote(text)).matcher(out);
		int slot = -1;
		while (m.find())
			slot = Integer.parseInt(m.group(1));
		if (slot < 0)
			throw new AssertionError("no item \"" + text + "\" in:\n" + out);
		return slot;
	}

	/** Clicks the item of the last listed window that holds the text. */
	protected String click(String out, String text, String... how) {
		return run(("Steve click " + slot(out, text) + " " + String.join(" ", how)).trim());
	}

	/**
	 * Steve, an op, sets up course A through the menus: spawn at 0 64 0, checkpoints at 3 64 0 and
	 * 6 64 0, finish at 10 64 0; a launch block (TNT) under 2 64 5 and lava (death block) at 4 64 5.
	 * Returns what the main menu printed last.
	 */
	protected String course() {
		run("join Steve", "op Steve", "setblock 2 63 5 TNT", "setblock 4 64 5 STATIONARY_LAVA", "Steve /course create A");
		String out = run("Steve /course setup A", "Steve click 1", "Steve tp 0.5 64 0.5");
		out = click(out, "Spawn :") + run("Steve use", "Steve tp 10.5 64 0.5");
		out = click(out, "Finish :") + run("Steve use");
		out = click(out, "Back to the main menu");
		out = click(out, "Checkpoints");
		click(out, "checkpoint tool");
		run("Steve tp 3.5 64 0.5", "Steve use", "Steve tp 6.5 64 0.5", "Steve use");
		out = run("Steve drop");
		out = click(out, "Back to the main menu") + run("tick 2");
		click(out, "Save");
		return out;
	}
}
