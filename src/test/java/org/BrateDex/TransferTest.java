/*
 * Tests moving a course between places. Export writes course A and every block of its area into a
 * file holding a Base64-encoded, Java-serialized map. Import loads that file into a clipboard;
 * paste places the blocks and a copy of the course relative to the player after a chat
 * confirmation; undo restores the blocks the last paste replaced. Tests build A with course() and
 * set the area corners with area(), which export requires. exported() and rewrite() read and write
 * the same file format directly, so tests can inspect saved blocks or plant altered entries before
 * an import.
 */
package org.BrateDex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class TransferTest extends ServerTest {
	/**
	 * Export path of course A; each test starts with plugins/ deleted, so the file exists only
	 * after an export.
	 */
	private final File export = new File("plugins/Parkour/Exports/A.expoInfo");

	/** Sets the area 0 63 0 .. 10 64 5 of course A from its main menu; returns the main menu. */
	private String area(String out) {
		// A corner is set by clicking its item in the settings and then hitting the block.
		out = click(out, "Settings");
		out = click(out, "Area position 1") + run("Steve hit 0 63 0");
		out = click(out, "Area position 2") + run("Steve hit 10 64 5");
		return click(out, "Back to the main menu");
	}

	/** The blocks of the export file, after checking it holds the course. */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> exported() throws Exception {
		// The file is Base64 text of one serialized HashMap; decoding and deserializing gives that
		// map.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(FileUtils.readFileToByteArray(export))))) {
			HashMap<String, Object> info = (HashMap<String, Object>) in.readObject();
			// courseInfo is itself serialized bytes; ISO-8859-1 maps each byte to one char, so the
			// class name can be searched as text.
			assertTrue(new String((byte[]) info.get("courseInfo"), "ISO-8859-1").contains("org.BrateDex.Core.Resource.Parkour"));
			return (HashMap<String, Object>) info.get("blockInfo");
		}
	}

	/** Writes the export file's map again with the entry put in. */
	@SuppressWarnings("unchecked")
	private void rewrite(String key, Object value) throws Exception {
		HashMap<String, Object> info;
		// The map is read in full before the stream closes and the file is overwritten.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(FileUtils.readFileToByteArray(export))))) {
			info = (HashMap<String, Object>) in.readObject();
		}
		// put replaces an entry with the same key or adds a new one.
		info.put(key, value);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(b)) {
			out.writeObject(info);
		}
		// Encoded the same way the plug-in reads it, so the result passes as an ordinary export.
		FileUtils.writeByteArrayToFile(export, Base64.getEncoder().encode(b.toByteArray()));
	}

	@Test
	public void export() throws Exception {
		String out = course();
		// Without area corners export is refused and no file is written.
		assertTrue(run("Steve /course export A").contains("Set both corners of the area first."));
		assertFalse(export.exists());
		// Export completes a tick after the click.
		out = click(area(out), "Export") + run("tick");
		assertTrue(out.contains("Course exported."));
		HashMap<String, Object> blocks = exported();
		// The area spans x 0..10, y 63..64 and z 0..5, so 11 * 2 * 6 = 132 blocks, one entry each,
		// keyed world-x-y-z.
		assertEquals(11 * 2 * 6, blocks.size());
		assertTrue(blocks.get("world-2-63-5").toString().contains("material=TNT"));
		assertTrue(blocks.get("world-4-64-5").toString().contains("material=STATIONARY_LAVA"));
		// A second export overwrites the first and records the block's data value as damage.
		out = run("setblock 2 63 5 WOOL 3", "Steve /course export A");
		assertTrue(out.contains("Course exported."));
		String wool = exported().get("world-2-63-5").toString();
		assertTrue(wool.contains("material=WOOL") && wool.contains("damage=3"));
	}

	@Test
	public void importPasteUndoClear() throws Exception {
		String menu = course();
		// Nothing exported, imported or pasted yet: each command reports that.
		String out = run("Steve /course import A", "Steve /course paste", "Steve /course clear", "Steve /course undo");
		assertTrue(out.contains("There are no exports."));
		assertTrue(out.contains("Your clipboard is empty."));
		assertTrue(out.contains("There is nothing to undo."));
		area(menu);
		// without the setup right no export, import or paste
		assertTrue(run("join Alex", "Alex /course export A").contains("You do not have permission to do that.") && !export.exists());
		// Clearing right after the import leaves paste nothing to place.
		out = run("Steve close", "Steve /course export A", "Steve /course import B", "Steve /course import A", "Steve /course clear", "Steve /course paste");
		assertTrue(out.contains("No such export."));
		assertTrue(out.contains("Export loaded, paste it with /course paste."));
		assertTrue(out.endsWith("Your clipboard is empty.\n"));
		// Both of Alex's commands are refused, and the block stays air.
		out = run("Alex /course import A", "Alex /course paste", "block 0 64 2");
		assertEquals(2, out.split("You do not have permission to do that.").length - 1);
		assertTrue(out.endsWith("[world] 0 64 2 AIR\n"));
		// an export with a class that no export holds is refused
		rewrite("note", new Date());
		// Reading the map fails on the Date, which the import reports as an error.
		assertTrue(run("Steve /course import A").contains("An error occurred."));
		// an export taken in another world: undo puts back the blocks of the world pasted in
		run("Steve /course export A");
		// Keys are renamed from world- to nether-, as if exported in another world.
		HashMap<String, Object> nether = new HashMap<>();
		for (String key : exported().keySet())
			nether.put(key.replace("world-", "nether-"), exported().get(key));
		rewrite("blockInfo", nether);
		// Standing at 20.5 64 0.5, paste shows preview blocks at the area's corners before asking
		// for confirmation.
		out = run("setblock 20 64 2 IRON_BLOCK", "Steve /course import A", "Steve tp 20.5 64 0.5", "Steve /course paste", "block 20 64 2", "block 30 65 7");
		assertTrue(out.contains("Type \"confirm\" to paste the course here"));
		assertTrue(out.contains("[world] 20 64 2 STAINED_CLAY:14\n"));
		assertTrue(out.contains("[world] 30 65 7 STAINED_CLAY:14\n"));
		// Any reply other than confirm drops the preview and restores the blocks under it.
		out = run("Steve say no", "tick 2", "block 20 64 2", "block 30 65 7", "block 22 64 7");
		assertTrue(out.contains("[world] 20 64 2 IRON_BLOCK\n[world] 30 65 7 AIR\n[world] 22 64 7 AIR\n"));
		out = run("Steve /course paste", "Steve say cancel", "tick 2", "block 20 64 2", "block 30 65 7");
		assertTrue(out.contains("Cancelled.") && out.contains("[world] 20 64 2 IRON_BLOCK\n[world] 30 65 7 AIR\n"));
		// Confirm pastes; the copy is named A-, so creating A- again is refused.
		out = run("Steve /course paste", "Steve say confirm", "tick 3", "block 22 64 7", "block 24 65 7", "Steve /course create A-");
		assertTrue(out.contains("Course pasted."));
		assertTrue(out.contains("[world] 22 64 7 TNT\n[world] 24 65 7 STATIONARY_LAVA\n"));
		assertTrue(out.contains("A course with that name exists already."));
		assertTrue(export.exists());
		// The pasted copy can be tested and run through its shifted checkpoint and finish.
		out = click(run("Steve /course setup A-"), "Test the course") + run("Steve tp 30.5 65 2.5", "tick", "Steve /course join A-", "Steve tp 23.5 65 2.5", "Steve tp 30.5 65 2.5", "tick");
		assertTrue(out.contains("Checkpoint reached!") && out.contains("Your time") && !out.contains("Exception"));
		// Undo removes the pasted blocks and restores the iron block that stood before.
		out = run("Steve /course undo", "block 22 64 7", "block 20 64 2");
		assertTrue(out.contains("[world] 22 64 7 AIR\n[world] 20 64 2 IRON_BLOCK\n"));
		// Parkour.DeleteImportOnPaste true: the pasted export's file goes
		server.stop();
		// The config holds only this key; the others take their defaults.
		FileUtils.writeStringToFile(new File("plugins/Parkour/config.yml"), "Parkour:\n  DeleteImportOnPaste: true\n", "UTF-8");
		server.start();
		out = run("join Steve", "op Steve", "Steve /course import A", "Steve /course paste", "Steve say confirm", "tick 3", "Steve /course join");
		assertTrue(out.contains("Course pasted."));
		// The second copy is named A--, since A- already exists.
		assertTrue(out.contains("BEACON x1 \"A--\""));
		assertFalse(export.exists());
	}

	@Test
	public void pasteOffsets() throws Exception {
		// Wool is placed at the area's corner 0 63 0 before the course is built.
		area(run("setblock 0 63 0 WOOL 3") + course());
		// Gold and wool markers at target spots show what undo puts back.
		run("Steve close", "Steve /course export A", "Steve /course import A", "setblock -19 64 -4 GOLD_BLOCK", "setblock -20 64 -9 WOOL 5", "Steve tp -20.5 64 -10.5");
		// From -20.5 64 -10.5 every block moves by (-21, +1, -9): wool 0 63 0 to -21 64 -9, TNT 2
		// 63 5 to -19 64 -4, lava 4 64 5 to -17 65 -4, and air at 1 63 0 to -20 64 -9.
		String out = run("Steve /course paste", "Steve say confirm", "tick 3", "block -21 64 -9", "block -19 64 -4", "block -17 65 -4", "block -20 64 -9");
		assertTrue(out.contains("[world] -21 64 -9 WOOL:3\n[world] -19 64 -4 TNT\n[world] -17 65 -4 STATIONARY_LAVA\n[world] -20 64 -9 AIR\n"));
		out = run("Steve /course setup A-", "Steve click 1");
		// Spawn 0 64 0 and finish 10 64 0 move by the same offset to -21 65 -9 and -11 65 -9; area
		// corner 10 64 5 goes to -11 65 -4.
		assertTrue(out.contains("Spawn : §aworld, -21, 65, -9"));
		assertTrue(out.contains("Finish : §aworld, -11, 65, -9"));
		assertTrue(out.contains("Area position 2 : §aworld, -11, 65, -4"));
		// Runs of spaces collapse so the checkpoint lines match despite padding; 3 64 0 and 6 64 0
		// become -18 65 -9 and -15 65 -9.
		out = click(click(out, "Back to the main menu"), "Checkpoints").replaceAll(" +", " ");
		assertTrue(out.contains("X: -18 | Y: 65 | Z: -9"));
		assertTrue(out.contains("X: -15 | Y: 65 | Z: -9"));
		// Undo restores the gold and the wool that the paste replaced.
		out = run("Steve close", "Steve /course undo", "block -21 64 -9", "block -19 64 -4", "block -17 65 -4", "block -20 64 -9");
		assertTrue(out.contains("[world] -21 64 -9 AIR\n[world] -19 64 -4 GOLD_BLOCK\n[world] -17 65 -4 AIR\n[world] -20 64 -9 WOOL:5\n"));
		// an area at negative coordinates pastes too
		out = run("Steve /course export A-", "Steve /course import A-", "Steve tp 40.5 64 0.5", "Steve /course paste", "Steve say confirm", "tick 3", "block 42 64 7", "block 41 64 2");
		assertTrue(out.contains("Course pasted."));
		assertTrue(out.contains("[world] 42 64 7 GOLD_BLOCK\n[world] 41 64 2 WOOL:5\n"));
	}
}
