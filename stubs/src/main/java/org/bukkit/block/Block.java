// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A view of one block position of a world. */
public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

	World.Data data() { return world.data(x, y, z, true); }

	public Material getType() {
		World.Data d = world.data(x, y, z, false);
		return d == null ? Material.AIR : d.type;
	}

	public byte getData() {
		World.Data d = world.data(x, y, z, false);
		return d == null ? 0 : d.data;
	}

	/** Sets the type; a new type starts with data 0 and no sign lines or skull owner. */
	public void setType(Material type) {
		World.Data d = data();
		if (d.type != type) {
			d.data = 0;
			d.lines = null;
			d.owner = null;
			d.skull = null;
		}
		d.type = type;
		if (type == Material.AIR) world.blocks().remove(x + "," + y + "," + z);
	}

	public void setData(byte data) { if (getType() != Material.AIR) data().data = data; }

	/**
	 * The physics flag is ignored and no neighbour is updated, where Bukkit applies physics when
	 * it is true; setData below ignores it too.
	 */
	public void setType(Material type, boolean physics) { setType(type); }

	public void setData(byte data, boolean physics) { setData(data); }

	public BlockState getState() {
		Material t = getType();
		if (t == Material.SIGN_POST || t == Material.WALL_SIGN) return new Sign(this);
		if (t == Material.SKULL) return new Skull(this);
		return new BlockState(this);
	}

	public Block getRelative(BlockFace f) { return getRelative(f.getModX(), f.getModY(), f.getModZ()); }
	public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
	public Location getLocation() { return new Location(world, x, y, z); }
	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public boolean isLiquid() { return getType().name().contains("WATER") && getType().isBlock() || getType().name().contains("LAVA") && getType().isBlock(); }
	public boolean isEmpty() { return getType() == Material.AIR; }

	@Override
	public boolean equals(Object o) {
		return o instanceof Block && ((Block) o).world == world && ((Block) o).x == x && ((Block) o).y == y && ((Block) o).z == z;
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(world.getName(), x, y, z); }

	@Override
	public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + ":" + getData() + "}"; }
}
