/*
 * Runs the plug-in's admin features end to end by driving the server with console lines through
 * run and click, then checking the printed text, the files under plugins/Parkour, or both. Tests
 * that need a finished course build it with course(), which leaves course A with a spawn, two
 * checkpoints and a finish. restart() and server.stop/start exercise saving and loading from the
 * same folder. count counts text in output, for example one BEACON per course listed in a menu.
 * field reaches private fields of plug-in objects by reflection, which oldCourseFile uses to
 * reshape a loaded course before the restart writes it out and reads it back.
 */
package org.BrateDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bukkit.Location;
import org.junit.Test;

/** What admins do: start/stop, help, create, remove, state, setup menu, stats, plug-in settings, fireworks. */
public class PluginAdminTest extends ServerTest {
	/**
	 * Quoting makes the text literal rather than a regex, and the limit -1 keeps trailing empty
	 * pieces, so n occurrences always give n+1 pieces, even when the text ends the output: "a,b,"
	 * split on "," gives three pieces, a count of 2.
	 */
	private static int count(String out, String text) {
		return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	/** A field of the plug-in's object, set first when a value is given. */
	private static Object field(Object o, String name, Object... value) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not at its superclasses, so the
		// field must be declared there or NoSuchFieldException propagates to the test.
		Field f = o.getClass().getDeclaredField(name);
		// Needed because the plug-in's fields are read and written from outside their class.
		f.setAccessible(true);
		// The varargs array is empty for a plain read; to set null the caller must pass (Object)
		// null so that it counts as one value.
		if (value.length > 0)
			f.set(o, value[0]);
		// The value is read after any set, so a setting call returns the new value.
		return f.get(o);
	}

	@Test
	public void startAndStop() throws Exception {
		// Two courses and a join sign for A give the stop something to save.
		String out = run("join Steve", "op Steve", "Steve /course create A", "Steve /course create B", "Steve place 5 64 5 SIGN [Parkour]|A");
		assertTrue(out.contains("Join sign created."));
		server.stop();
		File dir = new File("plugins/Parkour");
		String cfg = FileUtils.readFileToString(new File(dir, "config.yml"), "UTF-8");
		// Each default key of a fresh config must appear in the written file.
		for (String s : new String[] { "Prefix: ", "NeedTest: true", "SignPrefix: ", "CheckUpdates: true", "Language: en_US", "DeleteImportOnPaste: false" })
			assertTrue(cfg, cfg.contains(s));
		assertTrue(new File(dir, "Courses/A.course").isFile() && new File(dir, "Courses/B.course").isFile() && new File(dir, "Signs.se").isFile());
		// a broken course file is skipped, the others load
		FileUtils.write(new File(dir, "Courses/X.course"), "no course", "UTF-8");
		// The start must still report success although X.course cannot be read.
		out = server.start();
		assertTrue(out.contains("Successfully loaded!"));
		out = run("join Steve", "op Steve", "Steve /course setup");
		// The setup menu shows one beacon per course, so two beacons mean A and B loaded and X did
		// not.
		assertEquals(2, count(out, "BEACON"));
		assertTrue(out.contains("\"A\"") && out.contains("\"B\""));
		// block prints the sign text read back from Signs.se; using the sign of a course without
		// spawn or finish gives the not-set-up message.
		out = run("Steve close", "block 5 64 5", "Steve use 5 64 5");
		assertTrue(out.contains("SIGN_POST | §8[§bParkour§8] | A"));
		assertTrue(out.contains("This course is not set up yet."));
		// at stop the broken file stays, a removed course's file goes
		run("Steve /course remove B");
		restart();
		assertTrue(new File(dir, "Courses/X.course").isFile() && !new File(dir, "Courses/B.course").exists());
	}

	@Test
	public void help() {
		// Steve is made an op and Alex is not, so the two help listings differ.
		String out = run("join Steve", "op Steve", "join Alex", "Steve /course");
		assertTrue(out.contains("/course create <Name>") && out.contains("/course update"));
		out = run("Alex /parkour");
		assertTrue(out.contains("/course create <Name>") && out.contains("/course paste"));
		// Only the op's help lists the update command.
		assertFalse(out.contains("update"));
	}

	@Test
	public void create() {
		// Creating A twice and then with no name: only the first call succeeds.
		String out = run("join Steve", "op Steve", "Steve /course create A", "Steve /course create A", "Steve /course create");
		assertEquals(1, count(out, "Course created."));
		// a course created in this run exists already
		assertTrue(out.contains("A course with that name exists already."));
		assertTrue(out.contains("Please give the course a name."));
		out = run("Steve /course setup");
		assertEquals(1, count(out, "\"A\""));
		// New course asks for the name in chat; the say answer creates B and reopens the list with
		// both courses.
		out = click(out, "New course");
		assertTrue(out.contains("Type the name of the course in the chat."));
		out = run("Steve say B");
		assertTrue(out.contains("\"A\"") && out.contains("\"B\""));
		out = click(out, "New course") + run("Steve say A");
		assertTrue(out.contains("A course with that name exists already."));
		// A duplicate name typed in chat adds nothing, so two beacons remain.
		assertEquals(2, count(out, "BEACON"));
	}

	@Test
	public void remove() {
		String out = run("join Steve", "op Steve", "Steve /course create A", "Steve /course create B", "Steve /course remove A");
		assertTrue(out.contains("Course deleted."));
		// A second removal of the same name finds no course.
		out = run("Steve /course remove A");
		assertTrue(out.contains("No such course."));
		out = run("Steve /course remove");
		assertTrue(out.contains("Please name the course to delete."));
		out = run("Steve /course setup");
		assertTrue(out.contains("\"B\"") && !out.contains("\"A\""));
	}

	@Test
	public void state() {
		// A fresh course reports each missing point and the missing test.
		String out = run("join Steve", "op Steve", "Steve /course create B", "Steve /course state B");
		assertTrue(out.contains("The spawn point is missing.") && out.contains("The finish point is missing."));
		assertTrue(out.contains("The course has not been tested."));
		out = course();
		// Test mode ends at the finish at 10.5 64 0.5; the ticks let it be detected. status with
		// no name opens the selection, and clicking A shows its state.
		out = click(out, "Test the course") + run("Steve tp 10.5 64 0.5", "tick 3", "Steve /course status");
		out = click(out, "\"A\"");
		// a complete, tested course
		assertTrue(out.contains("The course is set up correctly."));
		assertFalse(out.contains("missing") || out.contains("not been tested"));
	}
	@Test
	public void setupMenu() {
		String out = course();
		// After the test run, a real run of A to the finish records the first best time.
		out = click(out, "Test the course") + run("Steve tp 10.5 64 0.5", "tick 3", "Steve /course join A", "Steve tp 10.5 64 0.5", "tick 3");
		assertTrue(out.contains("New best time!"));
		// Nine more courses, B to J, make ten in all, more than one page lists.
		for (char c = 'B'; c <= 'J'; c++)
			run("Steve /course create " + c);
		run("join Alex", "op Alex");
		// While Steve has A's setup open, the course is locked for other editors.
		assertTrue(run("Alex /course setup A").contains("Somebody else is editing this course."));
		// Closing the window releases the lock, so Alex can then open the setup.
		run("Steve /course setup A", "Steve close");
		assertTrue(run("Alex /course setup A", "Alex close").contains("Setup: A"));
		// An unknown course name falls back to the course selection.
		out = run("Steve /course setup Nope");
		assertTrue(out.contains("Select a course"));
		out = click(out, "\"A\"");
		assertTrue(out.contains("State: §a OK"));
		// Reset best times followed by Save clears the record, so stats find no finisher and no
		// error.
		String stats = click(out, "Reset best times") + click(out, "Save") + run("Steve /course stats A");
		assertTrue(stats.contains("Nobody has finished this course yet."));
		assertFalse(stats.contains("Something went wrong"));
		out = click(out, "Rename") + run("Steve say K");
		assertTrue(out.contains("Setup: K"));
		out = click(out, "Back to course selection");
		// ten courses, the renamed one is the tenth, on the next page
		assertEquals(9, count(out, "BEACON"));
		out = click(out, "Next page");
		// The second page shows as Page: 1, so pages count from zero.
		assertTrue(out.contains("Page: 1") && out.contains("\"K\""));
		out = click(out, "\"K\"");
		// The confirmation opens a tick after the click; No returns to K's setup.
		out = click(out, "Delete course") + run("tick");
		out = click(out, "No");
		assertTrue(out.contains("Setup: K"));
		out = click(out, "Delete course") + run("tick");
		// Yes deletes K and returns to the selection, again listing nine courses.
		out = click(out, "Yes");
		assertTrue(out.contains("Course deleted."));
		assertEquals(9, count(out, "BEACON"));
		assertFalse(out.contains("\"K\""));
	}
	@Test
	public void backToSelectionWithUnsavedChanges() {
		// Opening Checkpoints and going back is enough for the save question to appear on leaving.
		String out = run("join Steve", "op Steve", "Steve /course create A", "Steve /course setup A");
		out = click(out, "Checkpoints");
		out = click(out, "Back to the main menu") + run("tick 2");
		out = click(out, "Back to course selection") + run("tick");
		// The question is shown instead of the selection, not after it.
		assertTrue(out.contains("Save your changes?"));
		assertFalse(out.contains("Select a course"));
		// Close on the question keeps the player in A's setup.
		out = click(out, "Close");
		assertTrue(out.contains("Setup: A"));
		out = click(out, "Back to course selection") + run("tick");
		// No discards and continues to the selection, from which A opens again.
		out = click(out, "No");
		assertTrue(out.contains("Select a course"));
		out = click(out, "\"A\"");
		assertTrue(out.contains("Setup: A"));
		assertFalse(out.contains("Exception"));
	}

	@Test
	public void inputCancel() throws Exception {
		String out = run("join Steve", "op Steve", "Steve /course create A", "Steve /course settings");
		// The word quit cancels an input just as cancel does.
		out = click(out, "Sign prefix") + run("Steve say quit");
		assertTrue(out.contains("Type \"cancel\" to abort.") && out.contains("Cancelled."));
		// the cancel callback reopens the settings, the prefix stays
		assertTrue(out.contains("Parkour config") && out.contains("Sign prefix: §r§8[§bParkour§8]"));
		out = run("Steve close", "Steve /course setup A");
		// This input has no cancel callback of its own, so cancelling must not reopen the
		// settings.
		out = click(out, "Rename") + run("Steve say cancel");
		assertTrue(out.contains("Cancelled."));
		// no old cancel callback of the settings runs for an input without one
		assertFalse(out.contains("Parkour config"));
		assertTrue(run("Steve /course setup A").contains("Setup: A"));
		// nor does the cancel callback of an input answered before, at a later close
		out = click(run("Steve close", "Steve /course settings"), "Sign prefix") + run("Steve say P", "Steve close", "Steve /course setup A");
		assertFalse((click(out, "Delete course") + run("tick", "Steve close")).contains("Parkour config"));
	}
	@Test
	public void stats() throws Exception {
		String out = course();
		assertTrue(run("Steve /course stats A").contains("Nobody has finished this course yet."));
		click(out, "Test the course");
		// Steve finishes the test run and then a real run; Alex joins the course only afterwards.
		run("Steve tp 10.5 64 0.5", "tick 3", "join Alex", "Steve /course join A", "Steve tp 10.5 64 0.5", "tick 3", "Alex /course join A");
		// Sleeping over a second gives Alex a time of at least one second, ranking him second.
		Thread.sleep(1100);
		run("Alex tp 10.5 64 0.5", "tick 3");
		out = run("Alex /course stats A");
		assertTrue(out.contains("Best times : A"));
		// Times print as coloured fields; the last field checked is 0 for Steve and 1 for Alex,
		// the second from the sleep.
		assertTrue(out.indexOf("# 1 §b-> Steve §f: §c0§f:§c0§f:§c0§f::") > 0);
		assertTrue(out.indexOf("# 2 §b-> Alex §f: §c0§f:§c0§f:§c1§f::") > 0);
		// Without a course name the command asks for one.
		assertTrue(run("Alex /course stats").contains("Please name the course."));
	}

	@Test
	public void pluginSettings() throws Exception {
		// Alex is no op and is refused the settings.
		String out = run("join Steve", "op Steve", "join Alex", "Alex /course settings");
		assertTrue(out.contains("You do not have permission to do that."));
		// a click on his own firework (meta, no name) does nothing, here and on the language page
		out = run("Steve /course firew", "Steve /course settings");
		// Slot 45 is clicked while the settings window is open; the click must raise no exception.
		assertFalse(run("Steve click 45").contains("Exception"));
		// The developer item opens the credits, whose thanks entry sends a chat packet with a
		// link.
		out = click(out, "Developer: §bPluginDev");
		assertTrue(out.contains("Thanks to §6§nHelper"));
		out = click(out, "Thanks to");
		assertTrue(out.contains("packet PacketPlayOutChat") && out.contains("https://helper.example/channel"));
		out = run("Steve /course settings");
		// A fresh config has both switches enabled.
		assertTrue(out.contains("Courses need a test: §a Enabled") && out.contains("Check for updates: §a Enabled"));
		// The version line first shows a placeholder and, twenty ticks later, the fetched version.
		out = click(out, "Version");
		assertTrue(out.contains("Version: §7 newest version"));
		assertTrue(run("tick 20").contains("Version: §a1.0"));
		out = click(out, "Language: §2 English");
		assertTrue(out.contains("Choose a language"));
		// The language page must also survive a click on slot 45.
		assertFalse(run("Steve click 45").contains("Exception"));
		out = click(out, "English");
		// The prefix is read from chat, with & codes turned into § codes.
		out = click(out, "Prefix") + run("Steve say &ePK");
		assertTrue(out.contains("Prefix: §r§ePK"));
		// Each click toggles the switch, here from enabled to disabled.
		out = click(out, "Courses need a test");
		assertTrue(out.contains("Courses need a test: §c Disabled"));
		run("Steve close");
		// Closing the window wrote the config: the raw prefix, the toggled switch and the kept
		// language.
		String cfg = FileUtils.readFileToString(new File("plugins/Parkour/config.yml"), "UTF-8");
		assertTrue(cfg.contains("Prefix: §ePK") && cfg.contains("NeedTest: false") && cfg.contains("Language: en_US"));
		// reloaded: the new prefix is in use
		assertTrue(run("Steve /course create").contains("[Steve] §ePK §cPlease give the course a name."));
	}

	@Test
	public void randomFireworks() {
		// firew with a count gives that many fireworks, each listed as one item of x1; without a
		// count it gives one.
		String out = run("join Steve", "op Steve", "join Alex", "Steve /course firew 2");
		assertEquals(2, count(out, ": FIREWORK x1"));
		assertEquals(1, count(run("Steve /course firew"), ": FIREWORK x1"));
		// A non-op is refused and gets no firework in his inventory.
		assertTrue(run("Alex /course firew 2").contains("You do not have permission to do that."));
		assertFalse(run("Alex inv").contains("FIREWORK"));
	}
	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void oldCourseFile() throws Exception {
		// Builds and saves course A, whose loaded object is then reshaped before the restart saves
		// it.
		course();
		// course A in an old format: no fallback map or skull wall, WITHDRAWAL, a FINISH block action, a Short DAMAGE
		ClassLoader cl = server.host().plugin("Parkour").getClass().getClassLoader();
		Class<?> pk = cl.loadClass("org.BrateDex.Core.Resource.Parkour"), rw = cl.loadClass("org.BrateDex.Core.Resource.Reward");
		Class<Enum> rt = (Class<Enum>) cl.loadClass("org.BrateDex.Core.Resource.Reward$RewardType");
		// courses is a public static list; A is its first and only entry here.
		Object a = ((List<?>) pk.getField("courses").get(null)).get(0);
		// and rewards: a command at the finish, an item at the first checkpoint
		Object cmd = rw.getConstructor(rt).newInstance(Enum.valueOf(rt, "COMMAND"));
		((HashMap<String, Object>) rw.getMethod("getSettings").invoke(cmd)).put("COMMAND", "/say hi {plr}");
		((List<Object>) field(a, "rewards")).add(cmd);
		// The first checkpoint of A, whose reward entry is replaced below.
		Object cp = ((List<?>) field(a, "cps")).get(0), item = rw.getConstructor(rt).newInstance(Enum.valueOf(rt, "ITEM"));
		// the item has no settings yet and is kept under another point of the checkpoint's block
		rw.getMethod("setSettings", HashMap.class).invoke(item, (Object) null);
		Location l = (Location) cp.getClass().getMethod("getLocation").invoke(cp);
		// The new key is built from a location differing from the checkpoint only in its yaw.
		l.setYaw(90);
		((HashMap<Object, Object>) field(a, "cpRewards")).remove(cp);
		((HashMap<Object, Object>) field(a, "cpRewards")).put(cp.getClass().getConstructor(Location.class).newInstance(l), new ArrayList<>(Arrays.asList(item)));
		((HashMap<Object, Object>) field(a, "safeRewards")).put(cp, new ArrayList<>());
		// cpFallback and swsettings become null and tested stays true, so loading must supply
		// defaults without failing the test state.
		field(a, "cpFallback", (Object) null);
		field(a, "swsettings", (Object) null);
		field(a, "tested", true);
		HashMap<String, Object> set = (HashMap<String, Object>) field(a, "settings");
		// The costs value moves to the key WITHDRAWAL with 7; after loading it shows as Costs 7
		// and 7 is charged on joining.
		set.remove("COSTS");
		set.put("WITHDRAWAL", 7);
		HashMap<String, HashMap<String, Object>> bas = (HashMap<String, HashMap<String, Object>>) field(a, "blockActions");
		// A FINISH entry copied from the speed block's settings must be dropped on loading.
		bas.put("FINISH", new HashMap<>(bas.get("speed")));
		bas.get("death_block").put("DAMAGE", (short) 0);
		// restart saves the altered object and loads it back from the file.
		String out = restart();
		assertTrue(out.contains("Successfully loaded!"));
		out = run("join Steve", "op Steve", "Steve /course setup A");
		out = click(out, "Settings");
		assertTrue(out.contains("Costs : §a7"));
		out = click(out, "Back to the main menu");
		out = click(out, "Block actions");
		// FINISH is no block action any more: one speed block only
		assertEquals(1, count(out, "EMERALD_BLOCK"));
		// The lava death block and the TNT launch block keep their entries.
		assertTrue(out.contains("LAVA_BUCKET") && out.contains("TNT x8"));
		out = run("Steve close", "Steve /course join A");
		// Joining charges the 7 through an eco console command.
		assertTrue(out.contains("[server] eco take Steve 7"));
		// After the first checkpoint, stepping onto the lava at 4 64 5 sends the player back.
		out = run("Steve tp 3.5 64 0.5", "Steve tp 4.5 64 5.5", "tick");
		// the fallback of the checkpoint is on: back to the checkpoint, not the spawn
		assertTrue(out.contains("Checkpoint reached!") && out.contains("teleport to 3.5 64 0.5"));
		out = run("Steve tp 10.5 64 0.5", "tick 3");
		assertTrue(out.contains("New best time!"));
		// the rewards kept their settings through the load
		assertTrue(out.contains("DIAMOND x1") && out.contains("[server] say hi Steve"));
	}
}
