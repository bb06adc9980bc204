// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.block;

import org.bukkit.SkullType;

public class Skull extends BlockState {
	private String owner;
	private SkullType skull;

	Skull(Block b) {
		super(b);
		owner = b.data().owner;
		skull = b.data().skull == null ? SkullType.SKELETON : b.data().skull;
	}

	public boolean hasOwner() { return owner != null; }
	public String getOwner() { return owner; }
	/**
	 * Always returns true; Bukkit's skull returns false for null or over-16-character names.
	 */
	public boolean setOwner(String name) { owner = name; return true; }
	public SkullType getSkullType() { return skull; }
	public void setSkullType(SkullType t) { skull = t; }

	@Override
	public boolean update(boolean force, boolean physics) {
		if (!super.update(force, physics)) return false;
		if (type == org.bukkit.Material.SKULL) {
			block.data().owner = owner;
			block.data().skull = skull;
		}
		return true;
	}
}
