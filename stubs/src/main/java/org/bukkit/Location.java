// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
	private World world;
	private double x, y, z;
	private float yaw, pitch;

	public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() { return world; }
	public void setWorld(World world) { this.world = world; }
	public Block getBlock() { return world.getBlockAt(this); }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public void setX(double x) { this.x = x; }
	public void setY(double y) { this.y = y; }
	public void setZ(double z) { this.z = z; }
	public float getYaw() { return yaw; }
	public float getPitch() { return pitch; }
	public void setYaw(float yaw) { this.yaw = yaw; }
	public void setPitch(float pitch) { this.pitch = pitch; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }

	/** The unit vector the yaw and pitch look along. */
	public Vector getDirection() {
		double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch), xz = Math.cos(rp);
		return new Vector(-xz * Math.sin(ry), -Math.sin(rp), xz * Math.cos(ry));
	}

	public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
	public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
	/**
	 * Ignores the other location's world, where Bukkit throws for locations of differing worlds.
	 */
	public Location add(Location l) { return add(l.x, l.y, l.z); }
	public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
	public Location subtract(Vector v) { return add(-v.getX(), -v.getY(), -v.getZ()); }
	public Location subtract(Location l) { return add(-l.x, -l.y, -l.z); }
	public Vector toVector() { return new Vector(x, y, z); }
	/**
	 * Worlds are not compared, where Bukkit throws IllegalArgumentException for a null location or
	 * differing worlds.
	 */
	public double distanceSquared(Location o) { return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z); }
	public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }

	@Override
	public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location)) return false;
		Location l = (Location) o;
		// Uses == on the doubles, so 0.0 equals -0.0 and NaN never matches, unlike Bukkit, which
		// compares bit patterns.
		return l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch); }

	@Override
	public String toString() {
		return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
	}
}
