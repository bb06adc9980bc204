// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit;

public final class Color {
	/**
	 * Only twelve named colours; Bukkit's Color also has others, such as NAVY and SILVER.
	 */
	public static final Color WHITE = fromRGB(0xFFFFFF), BLACK = fromRGB(0), RED = fromRGB(0xFF0000), GREEN = fromRGB(0x008000),
			BLUE = fromRGB(0x0000FF), YELLOW = fromRGB(0xFFFF00), AQUA = fromRGB(0x00FFFF), ORANGE = fromRGB(0xFFA500),
			PURPLE = fromRGB(0x800080), FUCHSIA = fromRGB(0xFF00FF), LIME = fromRGB(0x00FF00), GRAY = fromRGB(0x808080);
	private final int rgb;

	private Color(int rgb) { this.rgb = rgb; }

	public static Color fromRGB(int rgb) {
		if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
		return new Color(rgb);
	}

	public static Color fromRGB(int r, int g, int b) { return fromRGB(check(r) << 16 | check(g) << 8 | check(b)); }

	public static Color fromBGR(int b, int g, int r) { return fromRGB(r, g, b); }

	private static int check(int c) {
		if (c < 0 || c > 255) throw new IllegalArgumentException("Colour value out of range: " + c);
		return c;
	}

	public int asRGB() { return rgb; }
	public int asBGR() { return getBlue() << 16 | getGreen() << 8 | getRed(); }
	public int getRed() { return rgb >> 16 & 255; }
	public int getGreen() { return rgb >> 8 & 255; }
	public int getBlue() { return rgb & 255; }

	@Override
	public boolean equals(Object o) { return o instanceof Color && ((Color) o).rgb == rgb; }

	@Override
	public int hashCode() { return rgb; }

	@Override
	public String toString() { return String.format("#%06X", rgb); }
}
