/*
 * Plays course A through the scripted server: joining, items, falls, block actions, rewards, times
 * and join signs. go() runs each step either as a console line or as a click on the last window it
 * saw, so menu paths and play can be mixed in one list. tested() builds course A with given menu
 * steps, saves it and finishes a test run, which is the state joining needs.
 */
package org.BrateDex;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.junit.Test;

/** Test run, join and play, and join signs, played on course A of ServerTest.course(). */
public class PlayTest extends ServerTest {
	private static final String JOINED = "+ 1: INK_SACK:1 x1 \" §cLeave course\"";
	private String win = "";

	/** Runs console lines, or clicks the item of the last window shown that holds the text ("text|right"). */
	private String go(String... steps) {
		StringBuilder all = new StringBuilder();
		for (String s : steps) {
			String[] c = s.split("\\|");
			// A step such as "Checkpoint 1|shift" clicks the item holding "Checkpoint 1" with
			// "shift" as extra argument; quoted steps like "\"+1\"" include the quotes, which the
			// printed names carry, so they do not also match +10.
			String o = s.matches("(Steve|Alex|tick|join|op|setblock|block)\\b.*") ? run(s) : click(win, c[0], Arrays.copyOfRange(c, 1, c.length));
			// Only output that shows a window replaces win, so chat lines between clicks keep the
			// last menu clickable.
			if (o.contains("window \""))
				win = o;
			all.append(o);
		}
		return all.toString();
	}

	/** Course A with the menu steps done, saved and test-run by Steve (who is then back at 6.5 64 0.5). */
	private String tested(String... steps) {
		win = course();
		go(steps);
		// The test run ends on the finish block at 10.5 64 0.5.
		return go("Save", "Test the course", "Steve tp 10.5 64 0.5", "tick");
	}

	@Test
	public void testRun() {
		win = course();
		assertTrue(win.contains("State: §c needs a test"));
		// An untested course refuses to be joined.
		assertTrue(go("join Alex", "Alex /course join A").contains("This course has to be tested first."));
		String out = go("Test the course", "Steve hold 1", "Steve use");
		assertTrue(out.contains("[Steve] " + JOINED));
		// Leaving a test run with the item in slot 1 restores the inventory and reopens the same
		// setup window.
		assertTrue(out.endsWith("inventory set\n[Steve] window \" §8Setup: A\"\n" + win.substring(win.indexOf("  0: "))));
		out = go("Test the course", "Steve tp 10.5 64 0.5", "tick");
		assertTrue(out.contains("[Steve] teleport to 6.5 64 0.5") && out.contains("State: §a OK"));
		// A test run reports no time.
		assertFalse(out.contains("Your time"));
		out = go("Steve /course setup A", "Alex /course join", "Alex click 0", "Steve /course stats A");
		assertTrue(out.contains("State: §a OK"));
		assertTrue(out.contains("[Alex] " + JOINED));
		assertTrue(out.contains("Nobody has finished this course yet."));
		out = go("Steve /course create M", "Steve /course setup M", "Test the course", "Steve /course setup M", "Settings", "Spawn :", "Steve hold 0", "Steve use",
				"Back to the main menu", "tick 2");
		// A course without setup cannot be test-run, and setting its spawn still leaves it
		// untested.
		assertTrue(out.contains("This course is not set up yet.") && run("Steve /course join M").contains("This course has to be tested first."));
	}

	@Test
	public void joinAndPlay() {
		tested("Settings", "aRewards", "Add a reward", "Exp points", "Add a reward", "Levels", "Back to the settings",
				"Fireworks", "Add a firework", "Random firework", "Back to the settings", "Costs", "+5", "Click to confirm",
				"Back to the main menu", "Checkpoints", "Checkpoint 1", "Add a reward", "Item", "Back to the checkpoints",
				"Back to the main menu", "tick 2");
		String out = go("Steve /course join B", "Steve close", "Steve /course create C", "Steve /course join C");
		assertTrue(out.contains("window \" §8Select a course\""));
		assertTrue(out.contains("This course is not set up yet."));
		CraftPlayer s = server.host().player("Steve");
		s.setGameMode(GameMode.CREATIVE);
		s.setFlying(true);
		s.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
		// Costs 5 takes money on join, and joining strips flight, creative mode and effects.
		out = go("Steve give STONE 3", "Steve /course join A");
		for (String l : new String[] { "[server] eco take Steve 5", "flying false", "game mode SURVIVAL", "effect - SPEED", "inventory cleared",
				JOINED, "+ 7: ARROW x1 \" §eBack to checkpoint\"", "+ 4: INK_SACK:7 x1 \" §fPlayers: §7 ghosts\"", "teleport to 0.5 64 0.5" })
			assertTrue(l, out.contains(l));
		out = go("Steve hold 7", "Steve drop", "Steve place 1 64 1 STONE", "Steve break 2 63 5", "Steve tp 3.5 64 0.5", "Steve tp 10.5 64 0.5");
		// Drops, placements and breaks are cancelled while playing.
		for (String l : new String[] { "drop cancelled", "place cancelled at 1 64 1", "break cancelled at 2 63 5", "Checkpoint reached!",
				"[world] firework at 10.5 64 0.5" })
			assertTrue(l, out.contains(l));
		out = go("tick", "Steve inv");
		// After the finish the mode, flight, effect and stone come back, along with the exp,
		// levels and checkpoint diamond rewards.
		for (String l : new String[] { "teleport to 6.5 64 0.5", "game mode CREATIVE", "flying true", "effect + SPEED 1", "New best time!",
				"exp +20 (level 2, total 20)", "levels +2 (level 4)", "\n  0: STONE x3\n  1: DIAMOND x1" })
			assertTrue(l, out.contains(l));
	}

	@Test
	public void finishElsewhereLater() {
		tested("Settings", "Back after the finish", "Delay before going back", "\"+1\"", "Click to confirm", "Back to the main menu");
		go("tick 20", "Steve tp 5 64 5");
		// Back is off with a delay of 1 second, or 20 ticks, and Steve walks off the finish before
		// that task runs.
		String out = go("Steve /course join A", "Steve tp 10.5 64 0.5", "Steve tp 7 64 7", "tick 17");
		assertTrue(out.endsWith("teleport to 7 64 7 yaw 0 pitch 0\n"));
		out = go("tick");
		// leave first returns Steve to where he joined from, 5 64 5, and the finish teleport
		// follows it.
		assertTrue(out.startsWith("[Steve] teleport to 5 64 5 yaw 0 pitch 0\n[Steve] inventory set\n"));
		assertTrue(out.contains("Your time"));
		assertTrue(out.endsWith("[Steve] teleport to 10.5 64 0.5 yaw 0 pitch 0\n"));
	}

	@Test
	public void itemsAndTimes() throws InterruptedException {
		tested();
		String out = go("join Alex", "Alex /course join A", "Steve /course join A", "Steve hold 4", "Steve use", "Steve inv");
		assertTrue(out.contains("[Steve] hides Alex"));
		// The players item cycles from ghosts to hidden to shown and back to ghosts.
		assertTrue(out.contains("4: INK_SACK:8 x1 \" §fPlayers: §c hidden\""));
		out = go("Steve use", "Steve use", "Steve inv");
		assertTrue(out.contains("[Steve] shows Alex"));
		assertTrue(out.contains("4: INK_SACK:7 x1 \" §fPlayers: §7 ghosts\""));
		Team ghosts = Bukkit.getScoreboardManager().getMainScoreboard().getTeam("ParkourGhosts");
		assertTrue(ghosts.hasEntry("Steve"));
		out = go("Steve tp 3.5 64 0.5", "Steve tp 5 64 3", "Steve hold 7", "Steve use");
		// The arrow returns Steve to the last checkpoint reached, 3.5 64 0.5.
		assertTrue(out.endsWith("teleport to 3.5 64 0.5 yaw 0 pitch 0\n"));
		out = go("Steve tp 10.5 64 0.5", "tick");
		Matcher m = Pattern.compile("New best time!\n.*Your time: (§c0§f:§c0§f:§c0§f::§c\\d{4})§f").matcher(out);
		assertTrue(m.find());
		out = go("Steve /course join A", "Steve hold 4", "Steve use", "Steve hold 1", "Steve use");
		// Leaving with the item also takes Steve out of the ghost team and reports no time.
		assertTrue(out.endsWith("[Steve] shows Alex\n") && !ghosts.hasEntry("Steve"));
		assertTrue(out.contains("[Steve] teleport to 6.5 64 0.5"));
		assertFalse(out.contains("Your time"));
		go("Steve /course join A");
		Thread.sleep(1100);
		out = go("Steve tp 10.5 64 0.5", "tick");
		assertTrue(out.contains("No new best time.\n"));
		// The second run, at least a second slower, keeps the first time as the best.
		assertTrue(out.contains("Your best time: " + m.group(1) + "§f"));
		assertTrue(Pattern.compile("Your time: §c0§f:§c0§f:§c[12]§f::§c\\d{4}§f").matcher(out).find());
	}

	@Test
	public void chooseReward() {
		// Nine finish rewards and the checkpoint's item: the item is the tenth, on page 2.
		List<String> steps = new ArrayList<>(Arrays.asList("Settings", "Rewards :", "tick 2", "One to choose", "aRewards"));
		for (int i = 0; i < 9; i++)
			steps.addAll(Arrays.asList("Add a reward", i == 0 ? "Exp points" : "Levels"));
		steps.addAll(Arrays.asList("Back to the settings", "Back to the main menu", "Checkpoints", "Checkpoint 1", "List", "Add a reward",
				"Item", "Back to the checkpoints", "Back to the main menu", "tick 2"));
		tested(steps.toArray(new String[0]));
		for (int i = 0; i < 2; i++) {
			String out = go("Steve /course join A", "Steve tp 3.5 64 0.5", "Steve tp 10.5 64 0.5", "tick");
			// One to choose opens a reward menu instead of granting all of them.
			assertTrue(out.contains("window \"O §8Choose your reward [1]\"\n  0: EXP_BOTTLE x1 \"§f Exp points : §a20\"\n"));
			assertTrue(go("Next page", "Previous page").contains("[1]\"\n  0: EXP_BOTTLE x1 \"§f Exp points : §a20\"\n"));
			assertTrue(go("Next page").endsWith("[2]\"\n  0: DIAMOND x1 \"§f Item\"\n  9: ARROW x1 \" §7Previous page\"\n"));
			// Each run grants only the chosen reward, so the diamonds add up to 1 and then 2.
			assertTrue(go("Item").contains("+ 0: DIAMOND x" + (i + 1)));
		}
		String out = go("Steve /course join A", "Steve tp 10.5 64 0.5", "tick", "Steve close", "Steve /course join", "Steve click 0");
		// Closing the choice window without a pick grants nothing.
		assertTrue(out.contains("[Steve] " + JOINED) && !out.contains("+ 0: DIAMOND"));
	}

	@Test
	public void fallsAndBlocks() {
		tested("setblock 6 63 5 EMERALD_BLOCK", "Settings", "Max tries", "\"+1\"", "\"+1\"", "\"+1\"", "Click to confirm", "Speed duration",
				"+5", "Click to confirm", "Back to the main menu", "Checkpoints", "Checkpoint 1|shift", "Back to the main menu", "tick 2");
		String out = go("Steve /course join A", "Steve tp 2.5 64 5.5", "Steve tp 3.5 64 0.5", "Steve tp 3.5 -1 0.5");
		// The TNT under 2.5 64 5.5 launches at sqrt(0.16 * 8), about 1.13.
		assertTrue(out.contains("velocity 0 1.13 0"));
		// The drop to y -1 is below Y-LIMIT 0, and fallback returns Steve to checkpoint 1.
		assertTrue(out.endsWith("teleport to 3.5 64 0.5 yaw 0 pitch 0\n"));
		out = go("Steve tp 6.5 64 5.5");
		assertTrue(out.endsWith("walk speed 0.4\n"));
		// The emerald block doubles the walk speed 0.2 to 0.4, and a few ticks later it goes back
		// to 0.2.
		assertTrue(go("tick 4").endsWith("walk speed 0.2\n"));
		out = go("Steve tp 6.5 64 0.5", "Steve tp 4.5 64 5.5");
		// This death-block fall sends Steve to the spawn, not to checkpoint 1.
		assertTrue(out.endsWith("teleport to 0.5 64 0.5 yaw 0 pitch 0\n"));
		out = go("Steve tp 4.5 64 5.5");
		assertTrue(out.contains("teleport to 6.5 64 0.5"));
		// The third fall reaches the 3 tries, ends the run and returns Steve to 6.5 64 0.5, where
		// he joined.
		assertTrue(out.contains("You have used up all your tries."));
	}

	@Test
	public void joinSigns() {
		tested();
		String out = go("join Alex", "Alex place 0 64 3 SIGN [Parkour]|A", "Steve place 1 64 3 SIGN [Parkour]|Nope",
				"Steve place 2 64 3 SIGN [parkour]|A");
		assertTrue(out.contains("[Alex] §8[§6§lParkour§r§8]§r  §cYou do not have permission to do that."));
		assertTrue(out.contains("0 64 3 SIGN_POST | [Parkour] | A"));
		assertTrue(out.contains("No such course."));
		assertTrue(out.contains("Join sign created."));
		assertTrue(out.contains("2 64 3 SIGN_POST | §8[§bParkour§8] | A |"));
		// Renaming A to B rewrites the sign's course line.
		assertTrue(go("Steve /course setup A", "Rename", "Steve say B", "block 2 64 3").contains("| §8[§bParkour§8] | B |  |"));
		// The sign is still there after a restart.
		out = restart() + go("join Alex", "Alex use 2 64 3");
		assertTrue(out.contains("[Alex] " + JOINED));
		// While Alex plays, his break is cancelled, so the sign stays and joins again after he
		// leaves.
		assertTrue(go("Alex break 2 64 3", "Alex hold 1", "Alex use", "Alex use 2 64 3").contains("[Alex] " + JOINED));
		out = go("join Steve", "op Steve", "Steve /course remove B", "block 2 64 3", "Steve use 2 64 3");
		// After B is removed the sign shows the no-course line, and using it opens the course
		// selector.
		assertTrue(out.contains("| §8[§bParkour§8] | B | §c §cNo such course. |"));
		assertTrue(out.contains("window \" §8Select a course\""));
	}
}
