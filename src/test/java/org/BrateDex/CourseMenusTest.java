/*
 * Drives the course setup menus through the scripted server. Each test opens a menu of course A,
 * clicks items by their text, drops or uses items, and asserts on the printed windows and world
 * events. Several tests then play the course to show that the edited values take effect, such as a
 * new launch block launching or a skull wall filling in after a finish. drop() feeds items to an
 * open menu, wall() reaches the skull wall setup, and finish() plays course A to its finish block.
 */
package org.BrateDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The course menus below the main menu: block actions, settings, checkpoints, rewards, fireworks, skull wall. */
public class CourseMenusTest extends ServerTest {

	/** Steve gets ITEM into the first free slot, holds it there and drops the whole stack. */
	private String drop(int slot, String item) {
		// Callers pass the slot the new item lands in, so within one test the slots count up, e.g.
		// 0, 1, 2 in blockActions, because rejected drops keep their item in the inventory.
		return run("Steve give " + item, "Steve hold " + slot, "Steve drop all");
	}

	/** Course A, tested, with Steve editing its skull wall; returns what opening the wall printed. */
	private String wall() {
		course();
		// Standing on the finish block at 10.5 64 0.5 for a tick completes the run that slot 4
		// starts, which gives the "tested" state; setup then reopens the menus that slots 1 and 30
		// lead through.
		run("Steve click 4", "Steve tp 10.5 64 0.5", "tick", "Steve /course setup A", "Steve click 1");
		return run("Steve click 30");
	}

	/** NAME plays course A from spawn to finish, waiting MS milliseconds on the way. */
	private String finish(String name, long ms) throws InterruptedException {
		run(name + " /course join A");
		// Real time passes between join and finish, so leaderBoard's 1100 makes Steve's time at
		// least a second longer than Alex's.
		Thread.sleep(ms);
		// The tick lets the per-tick course check see the finish block and runs the zero-delay
		// finish task.
		return run(name + " tp 10.5 64 0.5", "tick");
	}

	@Test
	public void blockActions() {
		// These are the Defaults actions: lava shows as a bucket, and TNT shows x8, the stack size
		// carrying the launch HEIGHT.
		String out = click(course(), "Block actions");
		assertTrue(out.contains("0: LAVA_BUCKET x1 | §7Death block | §7Standing on it counts as a fall."));
		assertTrue(out.contains("1: TNT x8 | §7Launch block"));
		assertTrue(out.contains("2: EMERALD_BLOCK x1 | §7Speed block"));
		out = click(out, "Speed block");
		assertTrue(out.contains("Drop the block for speed."));
		// A bucket is refused for the speed action, and a stick is refused as a non-block.
		assertTrue(drop(0, "WATER_BUCKET").contains("Buckets only work for death_block and launch."));
		assertTrue(drop(1, "STICK").contains("That is not a block."));
		out = drop(2, "GOLD_BLOCK");
		assertTrue(out.contains("2: GOLD_BLOCK x1 | §7Speed block"));
		// A click on slot 55 prints nothing, so the menu ignores it.
		assertEquals("", run("Steve click 55"));
		out = click(click(click(out, "Back to the main menu"), "Block actions"), "Launch block");
		assertTrue(out.contains("The stack size is the launch height"));
		// The launch menu reads the dropped stack of 5 as the new height.
		out = click(drop(3, "SLIME_BLOCK 5"), "Death block");
		out = drop(4, "OBSIDIAN");
		assertTrue(out.contains("1: SLIME_BLOCK x5 | §7Launch block"));
		assertTrue(out.contains("0: OBSIDIAN x1 | §7Death block") && out.contains("2: GOLD_BLOCK x1"));
		out = click(out, "Get the blocks");
		// "Get the blocks" hands out one of each action block in the free slots after the five
		// used by the drops.
		assertTrue(out.contains("+ 5: OBSIDIAN x1 \"death_block\""));
		assertTrue(out.contains("+ 6: SLIME_BLOCK x1 \"launch\""));
		assertTrue(out.contains("+ 7: GOLD_BLOCK x1 \"speed\""));
		// The slime and obsidian sit one block under the points Steve then stands on, so
		// ParkourThread finds them beneath his feet.
		run("Steve /course setup A", "Steve click 4", "setblock 2 63 7 SLIME_BLOCK", "setblock 4 63 7 OBSIDIAN");
		// sqrt(0.16 * 5) rounds to 0.89; FORCE 0 leaves x and z at 0.
		assertTrue(run("Steve tp 2.5 64 7.5").contains("[Steve] velocity 0 0.89 0"));
		assertFalse(run("Steve tp 2.5 64 5.5").contains("velocity"));
		// Obsidian is now the death block, so standing on it is a fall back to the spawn 0.5 64
		// 0.5.
		assertTrue(run("Steve tp 4.5 64 7.5").contains("teleport to 0.5 64 0.5"));
	}

	@Test
	public void courseSettings() {
		String out = click(course(), "Settings");
		// Each setting item prints the separator between its name and its lore once, so this
		// counts 16 settings.
		assertEquals(16, out.split("\" \\| §7").length - 1);
		assertTrue(out.contains("\"§f Back after the finish : §a Enabled\" | §7Back to where the player was"));
		out = click(out, "Back after the finish");
		assertTrue(out.contains("INK_SACK:1 x1 \"§f Back after the finish : §c Disabled\""));
		out = click(click(out, "Speed rate"), "+5");
		assertTrue(out.contains("4: WATCH x1 \"4\""));
		out = click(out, "Click to confirm");
		assertTrue(out.contains("Speed rate : §a4"));
		out = click(out, "Rewards :") + run("tick 2");
		out = click(out, "No rewards");
		assertTrue(out.contains("Rewards :  §cNo rewards"));
		click(out, "Area position 1");
		// Hitting a block with the tool stores its block coordinates, and a right-click on the
		// item clears them.
		out = run("Steve hold 0", "Steve hit 7 63 7");
		assertTrue(out.contains("Area position 1 : §aworld, 7, 63, 7"));
		assertTrue(click(out, "Area position 1", "right").contains("Area position 1 : §c not set"));
		run("Steve tp 20.5 64 20.5");
		assertTrue(click(out, "Spawn :").contains("COMPASS x1 \" Set Spawnpoint\""));
		out = run("Steve use");
		// The spawn is set where Steve stands, 20.5 64 20.5, and is shown in block coordinates as
		// getLocString gives them.
		assertTrue(out.contains("Spawn : §aworld, 20, 64, 20"));
		// A right-click on Finish teleports to it and gives a barrier that returns the player.
		out = click(out, "Finish :", "right");
		assertTrue(out.contains("teleport to 10.5 64 0.5"));
		assertTrue(out.contains("Drop the item to go back."));
		assertTrue(out.contains("+ 0: BARRIER x1 \" §cGo back\""));
		click(click(run("Steve /course setup A"), "Settings"), "Area position 2");
		// The tool's use at this point prints nothing.
		assertEquals("", run("Steve use"));
		// Dropping stone does not reopen a window, because only the barrier returns.
		assertFalse(drop(2, "STONE").contains("window"));
		out = run("Steve hold 0", "Steve drop");
		// The barrier brings Steve back to 20.5 64 20.5, where he was before the finish teleport.
		assertTrue(out.contains("teleport to 20.5 64 20.5"));
		assertEquals("", run("Steve click 64"));
		// The edited values survive closing and reopening the menu.
		out = click(run("Steve close", "Steve /course setup A"), "Settings");
		assertTrue(out.contains("Spawn : §aworld, 20, 64, 20"));
		out = click(click(out, "Back to the main menu"), "Settings");
		assertTrue(out.contains("Back after the finish : §c Disabled"));
		assertTrue(out.contains("Speed rate : §a4"));
		assertTrue(out.contains("Spawn : §aworld, 20, 64, 20"));
		run("Steve close", "Steve /course create B");
		// A new course B starts with the Defaults value again, so A's change did not reach the
		// shared defaults.
		assertTrue(click(run("Steve /course setup B"), "Settings").contains("Back after the finish : §a Enabled"));
		// a click on his own firework (meta, no name) does nothing
		run("Steve /course firew 1");
		assertEquals("", run("Steve click 63"));
	}

	@Test
	public void checkpoints() {
		String out = click(course(), "Checkpoints");
		click(out, "checkpoint tool");
		// Using the checkpoint tool at each x from 12 to 19 adds a checkpoint at that point.
		for (int x = 12; x < 20; x++)
			run("Steve tp " + x + ".5 64 0.5", "Steve use");
		click(click(run("Steve /course setup A"), "Checkpoints"), "checkpoint tool");
		// Using stone and a firework in the checkpoint tool's place must not throw.
		out = run("Steve give STONE", "Steve hold 1", "Steve use", "Steve /course firew 1", "Steve hold 2", "Steve use", "Steve drop");
		assertFalse(out.contains("Exception"));
		out = run("Steve hold 0", "Steve drop all");
		assertFalse(out.contains("+ 0: EYE_OF_ENDER"));
		// ENDER_PEARL marks a checkpoint whose fallback is off, and EYE_OF_ENDER one whose
		// fallback is on, as the later shift-click shows.
		assertTrue(out.contains("8: ENDER_PEARL x1 \" §fCheckpoint 9 - Fallback:  Disabled\" |  World: world | X:           18"));
		out = click(out, "Next page");
		// Nine checkpoints fit on a page, so checkpoint 10 is slot 0 of page 2 and there is no
		// checkpoint 11.
		assertTrue(out.contains("0: ENDER_PEARL x1 \" §fCheckpoint 10 - Fallback:  Disabled\" |  World: world | X:           19"));
		assertFalse(out.contains("Checkpoint 11"));
		out = click(out, "Previous page");
		assertTrue(out.contains("Checkpoint 1 - Fallback:  Disabled"));
		// The trailing space keeps "Checkpoint 1" from matching Checkpoint 10.
		String tp = click(out, "Checkpoint 1 ", "right");
		assertTrue(tp.contains("teleport to 3 64 0"));
		assertTrue(tp.contains("Drop the item to go back."));
		assertTrue(tp.contains("BARRIER x1 \" §cBack to where you were\""));
		out = run("Steve drop");
		// Dropping the barrier returns Steve to 19.5 64 0.5, where he stood before the preview.
		assertTrue(out.contains("teleport to 19.5 64 0.5"));
		out = click(out, "Checkpoint 1 ", "shift");
		assertTrue(out.contains("0: EYE_OF_ENDER x1 \" §fCheckpoint 1 - Fallback:  Enabled\""));
		String cpr = click(out, "Checkpoint 2 ");
		assertTrue(cpr.contains("window \" §8Rewards of a checkpoint (0)\""));
		out = click(click(cpr, "Back to the checkpoints"), "Delete mode");
		// In delete mode a click removes checkpoint 2, and the checkpoint after it moves up to
		// number 2.
		out = click(out, "Checkpoint 2 ");
		assertTrue(out.contains("1: ENDER_PEARL x1 \" §fCheckpoint 2 - Fallback:  Disabled\" |  World: world | X:           12"));
		out = click(click(out, "Delete mode"), "Back to the main menu") + run("tick 2");
		click(out, "Test the course");
		run("Steve tp 3.5 64 0.5");
		// Checkpoint 1 has fallback on, so a fall after reaching it returns to 3.5 64 0.5 instead
		// of the spawn.
		assertTrue(run("Steve tp 4.5 64 5.5").contains("teleport to 3.5 64 0.5"));
	}

	@Test
	public void checkpointRewards() {
		String out = click(click(course(), "Checkpoints"), "Checkpoint 1 ");
		for (String type : new String[] { "Command", "Exp points", "Item" })
			out = click(click(out, "Add a reward"), type);
		// Close adds nothing, so slot 3 stays empty.
		out = click(click(out, "Add a reward"), "Close");
		assertTrue(out.contains("0: COMMAND x1 \"§f Command : §a/tellraw {plr}"));
		assertTrue(out.contains("1: EXP_BOTTLE x1 \"§f Exp points : §a20\""));
		assertTrue(out.contains("2: DIAMOND x1 \"§f Item\""));
		assertFalse(out.contains("\n  3: "));
		assertTrue(click(out, "Command :").contains("Type the command in the chat"));
		// The command typed in chat becomes the reward's command, placeholder and all.
		out = run("Steve /say hi {plr}");
		assertTrue(out.contains("0: COMMAND x1 \"§f Command : §a/say hi {plr}\""));
		out = click(click(click(out, "Exp points :"), "+10"), "Click to confirm");
		assertTrue(out.contains("Exp points : §a10"));
		assertTrue(click(out, "Item").contains("Drop the item to give."));
		out = drop(0, "GOLD_INGOT 3");
		assertTrue(out.contains("2: GOLD_INGOT x3 \"§f Item\""));
		out = click(click(out, "List :"), "Add a reward");
		out = click(out, "Money");
		assertTrue(out.contains("Rewards of a checkpoint (1)"));
		assertTrue(out.contains("0: CHEST x1 \"§f Money : §a5\""));
		for (int i = 0; i < 9; i++)
			out = click(click(out, "Add a reward"), "Money");
		out = click(out, "Next page");
		assertTrue(out.contains("0: CHEST x1") && out.contains("Page : 2") && !out.contains("\n  1: "));
		// The page label is not a button, so clicking it prints nothing.
		assertEquals("", click(out, "Page :"));
		out = click(click(out, "List :"), "Delete mode");
		run("Steve /course firew 1");
		assertEquals("", run("Steve click 46"));
		out = click(out, "Exp points :");
		// Deleting the exp reward moves the gold ingot from slot 2 to slot 1.
		assertTrue(out.contains("1: GOLD_INGOT x3"));
		assertFalse(out.contains("Exp points :"));
		out = click(click(click(out, "Back to the checkpoints"), "Checkpoint 1 "), "List :");
		assertTrue(out.contains("0: CHEST x1 \"§f Money : §a5\""));
		out = click(click(click(out, "List :"), "Back to the checkpoints"), "Back to the main menu") + run("tick 2");
		click(out, "Test the course");
		// The command reward runs at the checkpoint with {plr} replaced by the player name.
		assertTrue(run("Steve tp 3.5 64 0.5").contains("[server] say hi Steve"));
		assertTrue(run("Steve tp 10.5 64 0.5", "tick").contains("GOLD_INGOT x3 \"§fItem\""));
	}

	@Test
	public void finishRewards() {
		String out = click(click(course(), "Settings"), "Rewards");
		for (int i = 0; i < 9; i++)
			out = click(click(out, "Add a reward"), "Exp points");
		out = click(click(out, "Add a reward"), "Close");
		assertFalse(out.contains("Next page"));
		out = click(click(out, "Add a reward"), "Levels");
		assertTrue(out.contains("8: EXP_BOTTLE x1 \"§f Exp points : §a20\""));
		assertFalse(out.contains("Levels"));
		out = click(out, "Next page");
		// The tenth reward opens page 2 at slot 0.
		assertTrue(out.contains("0: EXP_BOTTLE x1 \"§f Levels : §a2\""));
		assertEquals("", click(out, "Page:"));
		out = click(click(click(out, "Levels"), "+5"), "Click to confirm");
		assertTrue(out.contains("0: EXP_BOTTLE x1 \"§f Levels : §a5\""));
		out = click(click(click(out, "Previous page"), "Delete mode"), "Exp points");
		// Deleting one reward on page 1 pulls Levels back to slot 8.
		assertTrue(out.contains("8: EXP_BOTTLE x1 \"§f Levels : §a5\""));
		run("Steve close", "Steve /course create B");
		out = click(click(run("Steve /course setup B"), "Settings"), "Rewards");
		out = click(click(out, "Add a reward"), "Money");
		assertTrue(out.contains("0: CHEST x1 \"§f Money : §a5\""));
		click(click(out, "Back to the settings"), "Back to the main menu");
		out = click(click(run("Steve /course setup A"), "Settings"), "Rewards");
		assertTrue(out.contains("8: EXP_BOTTLE x1 \"§f Levels : §a5\""));
		// Course B's money reward stays off course A's list.
		assertFalse(out.contains("Money"));
	}

	@Test
	public void fireworks() {
		String out = click(click(course(), "Settings"), "Fireworks");
		out = click(click(out, "Add a firework"), "Random firework");
		assertTrue(out.contains("0: GLOWSTONE_DUST x1 \" §fRandom firework\""));
		out = click(click(out, "Add a firework"), "Close");
		click(click(out, "Add a firework"), "Custom firework");
		out = drop(0, "STONE");
		// A stone is not taken as a custom firework, so no FIREWORK item appears.
		assertTrue(out.contains("window \" §8Fireworks: A\"") && !out.contains("FIREWORK x1"));
		assertTrue(click(click(out, "Add a firework"), "Custom firework").contains("Drop a firework rocket."));
		out = run("Steve /course firew 2", "Steve hold 1", "Steve drop");
		assertTrue(out.contains("1: FIREWORK x1 \" §fCustom firework\"") && !out.contains("Exception"));
		// A right-click launches a preview at Steve's position; the text from "power" onwards
		// describes that first rocket.
		String first = click(out, "Custom firework", "right");
		assertTrue(first.contains("[world] firework at 6.5 64 0.5"));
		first = first.substring(first.indexOf("power"));
		out = click(click(run("Steve /course setup A"), "Settings"), "Fireworks");
		click(out, "Custom firework");
		out = run("Steve hold 0", "Steve drop");
		// Dropping another rocket on the custom firework replaces it.
		assertTrue(out.contains("1: FIREWORK x1 \" §fCustom firework\""));
		assertTrue(click(out, "Custom firework").contains("Drop a firework rocket."));
		out = run("Steve hold 2", "Steve drop");
		out = click(click(out, "Delete mode"), "Random firework");
		assertTrue(out.contains("0: FIREWORK x1 \" §fCustom firework\""));
		assertFalse(out.contains("Random firework"));
		out = click(click(click(out, "Delete mode"), "Back to the settings"), "Back to the main menu");
		click(out, "Test the course");
		out = run("Steve tp 10.5 64 0.5");
		// With the random one deleted, only the replacement custom firework goes off at the
		// finish.
		assertEquals(1, out.split("\\[world\\] firework at 10.5 64 0.5").length - 1);
		assertFalse(out.contains(first));
		out = click(click(run("Steve /course setup A"), "Settings"), "Fireworks");
		for (int i = 0; i < 9; i++)
			out = click(click(out, "Add a firework"), "Random firework");
		assertTrue(out.contains("Next page"));
		click(out, "Add a firework");
		assertTrue(run("Steve close").contains("window \" §8Fireworks: A\""));
		// Closing the add menu reopens the Fireworks window, and only the second close leaves the
		// menus.
		assertEquals("[Steve] window closed\n", run("Steve close"));
	}

	@Test
	public void skullWall() throws Exception {
		String out = wall();
		assertTrue(out.contains("Place signs for the ranks"));
		// Signs are numbered in the order they are placed.
		assertTrue(run("Steve place 0 70 10 WALL_SIGN").contains("[world] 0 70 10 WALL_SIGN |  | #1 |  | "));
		assertTrue(run("Steve place 1 70 10 WALL_SIGN").contains("[world] 1 70 10 WALL_SIGN |  | #2 |  | "));
		// The uses bind the skull above to the first sign.
		run("Steve place 0 71 10 SKULL", "Steve use 0 70 10", "Steve use 0 71 10");
		out = run("Steve /course stats A");
		assertTrue(out.contains("Type \"ok\" in the chat when you are done."));
		assertFalse(out.contains("Nobody has finished"));
		assertTrue(run("Steve say ok").contains("window \" §8Course settings: A\""));
		// After "ok" the empty ranks show None.
		assertTrue(run("block 1 70 10").contains("WALL_SIGN | §7#2 | §1§c None | §5 | "));
		finish("Steve", 0);
		// Steve's rank 1 shows a time of zero seconds, and the bound skull takes his head.
		assertTrue(run("block 0 70 10").contains("WALL_SIGN | §6#1 | §1Steve | §5 0§0:§50§0:§50§0:§5§0:§5"));
		assertTrue(run("block 0 71 10").contains("SKULL owner Steve"));
		run("setblock 0 70 10 WALL_SIGN", "setblock 0 71 10 SKULL");
		restart();
		// Blocks reset by hand are redrawn from the saved wall after a restart.
		assertTrue(run("block 0 70 10").contains("§6#1 | §1Steve"));
		assertTrue(run("block 0 71 10").contains("SKULL owner Steve"));
	}

	@Test
	public void skullWallOrderAndBonds() throws Exception {
		wall();
		for (int x = 0; x < 4; x++)
			run("Steve place " + x + " 70 10 WALL_SIGN");
		run("Steve place 0 71 10 SKULL", "Steve use 0 70 10", "Steve use 0 71 10");
		// Breaking sign 1 renumbers the others in the order they were used.
		run("Steve use 0 70 10", "Steve use 2 70 10", "Steve break 1 70 10");
		assertTrue(run("block 2 70 10").contains("|  | #1 |"));
		assertTrue(run("block 0 70 10").contains("|  | #2 |"));
		assertTrue(run("block 3 70 10").contains("|  | #3 |"));
		for (int x = 4; x < 11; x++)
			run("Steve place " + x + " 70 10 WALL_SIGN");
		String out = run("Steve place 11 70 10 WALL_SIGN");
		assertTrue(out.contains("A skull wall has at most 10 signs."));
		// An eleventh sign is refused and its placement is cancelled.
		assertTrue(out.contains("place cancelled at 11 70 10"));
		run("Steve use 3 70 10", "Steve place 3 71 10 SKULL", "Steve break 3 71 10", "Steve say ok");
		// A skull that was broken after being bound must not break the finish.
		assertFalse(finish("Steve", 0).contains("Exception"));
		assertTrue(run("block 2 70 10").contains("§6#1 | §1Steve"));
		assertTrue(run("block 0 70 10").contains("§7#2 | §1§c None"));
		// The skull bound to sign 0 follows its sign to rank 2, which is empty.
		assertTrue(run("block 0 71 10").contains("SKULL owner §c None"));
	}

	@Test
	public void leaderBoard() throws Exception {
		wall();
		for (int x = 0; x < 3; x++)
			run("Steve place " + x + " 70 10 WALL_SIGN");
		run("Steve say ok", "join Alex");
		finish("Steve", 1100);
		finish("Alex", 0);
		// Alex's faster run takes rank 1 and pushes Steve, about one second slower, to rank 2.
		assertTrue(run("block 0 70 10").contains("§6#1 | §1Alex | §5 0§0:§50§0:§50§0:§5§0:§5"));
		assertTrue(run("block 1 70 10").contains("§7#2 | §1Steve | §5 0§0:§50§0:§51§0:§5§0:§5"));
		// The third sign has no player.
		assertTrue(run("block 2 70 10").contains("#3 | §1§c None | §5 | "));
	}
}
