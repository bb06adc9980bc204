// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FireworkEffect {
	public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

	public static final class Builder {
		private boolean flicker, trail;
		private final List<Color> colors = new ArrayList<>(), fades = new ArrayList<>();
		private Type type = Type.BALL;

		Builder() {}

		public Builder flicker(boolean b) { flicker = b; return this; }
		public Builder withFlicker() { return flicker(true); }
		public Builder trail(boolean b) { trail = b; return this; }
		public Builder withTrail() { return trail(true); }
		public Builder with(Type t) { type = t; return this; }

		/**
		 * Null colours are added as given, where Bukkit's builder throws on a null colour.
		 */
		public Builder withColor(Color... c) {
			Collections.addAll(colors, c);
			return this;
		}

		public Builder withColor(Iterable<?> c) {
			// A non-Color element throws ClassCastException here, where Bukkit's builder throws
			// IllegalArgumentException.
			for (Object o : c) colors.add((Color) o);
			return this;
		}

		public Builder withFade(Color... c) {
			Collections.addAll(fades, c);
			return this;
		}

		public Builder withFade(Iterable<?> c) {
			for (Object o : c) fades.add((Color) o);
			return this;
		}

		/**
		 * Builds even with no colours, which Bukkit's FireworkEffect refuses with an exception.
		 */
		public FireworkEffect build() { return new FireworkEffect(flicker, trail, colors, fades, type); }
	}

	private final boolean flicker, trail;
	private final List<Color> colors, fades;
	private final Type type;

	FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fades, Type type) {
		this.flicker = flicker;
		this.trail = trail;
		this.colors = Collections.unmodifiableList(new ArrayList<>(colors));
		this.fades = Collections.unmodifiableList(new ArrayList<>(fades));
		this.type = type;
	}

	public static Builder builder() { return new Builder(); }

	public boolean hasFlicker() { return flicker; }
	public boolean hasTrail() { return trail; }
	public List<Color> getColors() { return colors; }
	public List<Color> getFadeColors() { return fades; }
	public Type getType() { return type; }

	public Map<String, Object> serialize() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("flicker", flicker);
		m.put("trail", trail);
		m.put("colors", colors);
		m.put("fade-colors", fades);
		m.put("type", type.name());
		return m;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FireworkEffect)) return false;
		FireworkEffect e = (FireworkEffect) o;
		return e.flicker == flicker && e.trail == trail && e.type == type && e.colors.equals(colors) && e.fades.equals(fades);
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(flicker, trail, colors, fades, type); }

	@Override
	public String toString() {
		return type + " colors " + colors + (fades.isEmpty() ? "" : " fade " + fades) + (flicker ? " flicker" : "") + (trail ? " trail" : "");
	}
}
