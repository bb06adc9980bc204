// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.block;

public class Sign extends BlockState {
	private final String[] lines = { "", "", "", "" };

	Sign(Block b) {
		super(b);
		String[] l = b.data().lines;
		if (l != null) System.arraycopy(l, 0, lines, 0, 4);
	}

	public String[] getLines() { return lines.clone(); }
	public String getLine(int i) { return lines[i]; }
	public void setLine(int i, String line) { lines[i] = line == null ? "" : line; }

	@Override
	public boolean update(boolean force, boolean physics) {
		if (!super.update(force, physics)) return false;
		if (type == org.bukkit.Material.SIGN_POST || type == org.bukkit.Material.WALL_SIGN) block.data().lines = lines.clone();
		return true;
	}
}
