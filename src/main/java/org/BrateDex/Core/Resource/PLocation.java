package org.BrateDex.Core.Resource;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A Location that can be written into .course files, Signs.se and exports: it keeps the world by
 * name and hands out a new Location each call.
 */
public class PLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String world;
	private final double x, y, z;
	private final float yaw, pitch;

	public PLocation(Location loc) {
		this.world = loc.getWorld().getName();
		this.x = loc.getX();
		this.y = loc.getY();
		this.z = loc.getZ();
		this.yaw = loc.getYaw();
		this.pitch = loc.getPitch();
	}

	public Location getLocation() {
		return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	/**
	 * World and block coordinates, e.g. "world, 3, 64, -2": equal for every point in one block.
	 */
	public String getLocString() {
		return world + ", " + getBlockX() + ", " + getBlockY() + ", " + getBlockZ();
	}

	public void teleportTo(Player p) {
		p.teleport(getLocation());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PLocation))
			return false;
		PLocation l = (PLocation) o;
		return world.equals(l.world) && x == l.x && y == l.y && z == l.z && yaw == l.yaw && pitch == l.pitch;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z, yaw, pitch);
	}
}
