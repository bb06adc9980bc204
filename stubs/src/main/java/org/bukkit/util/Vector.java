// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.util;

public class Vector implements Cloneable {
	protected double x, y, z;

	public Vector() {}

	public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public Vector setX(double x) { this.x = x; return this; }
	public Vector setY(double y) { this.y = y; return this; }
	public Vector setZ(double z) { this.z = z; return this; }
	public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
	public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
	public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
	public Vector multiply(int m) { return multiply((double) m); }
	public Vector multiply(Vector v) { x *= v.x; y *= v.y; z *= v.z; return this; }
	public double length() { return Math.sqrt(x * x + y * y + z * z); }

	public Vector normalize() {
		double l = length();
		// A zero-length vector comes back unchanged, unlike Bukkit's normalize, which divides by
		// zero and gives NaN.
		return l == 0 ? this : multiply(1 / l);
	}

	@Override
	public Vector clone() { return new Vector(x, y, z); }

	@Override
	public boolean equals(Object o) {
		// Compares coordinates exactly, whereas Bukkit's equals allows a small epsilon per
		// coordinate.
		return o instanceof Vector && ((Vector) o).x == x && ((Vector) o).y == y && ((Vector) o).z == z;
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(x, y, z); }

	@Override
	public String toString() { return x + "," + y + "," + z; }
}
