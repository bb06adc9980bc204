// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A copy of a block taken by Block.getState(); update writes it back. */
public class BlockState {
	protected final Block block;
	protected Material type;
	protected byte data;

	BlockState(Block block) {
		this.block = block;
		type = block.getType();
		data = block.getData();
	}

	public Block getBlock() { return block; }
	public Material getType() { return type; }
	public void setType(Material type) { this.type = type; }
	public byte getRawData() { return data; }
	public void setRawData(byte data) { this.data = data; }
	public Location getLocation() { return block.getLocation(); }
	public World getWorld() { return block.getWorld(); }
	public int getX() { return block.getX(); }
	public int getY() { return block.getY(); }
	public int getZ() { return block.getZ(); }
	public boolean update() { return update(false, true); }
	public boolean update(boolean force) { return update(force, true); }

	/** Writes the state back; unless forced, only while the block still has the state's type. */
	public boolean update(boolean force, boolean physics) {
		if (!force && block.getType() != type) return false;
		block.setType(type);
		block.setData(data);
		return true;
	}
}
