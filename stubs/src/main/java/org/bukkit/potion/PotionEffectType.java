// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

public class PotionEffectType {
	private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();
	public static final PotionEffectType SPEED = new PotionEffectType("SPEED"), SLOW = new PotionEffectType("SLOW"),
			JUMP = new PotionEffectType("JUMP"), REGENERATION = new PotionEffectType("REGENERATION"),
			DAMAGE_RESISTANCE = new PotionEffectType("DAMAGE_RESISTANCE"), FIRE_RESISTANCE = new PotionEffectType("FIRE_RESISTANCE"),
			INVISIBILITY = new PotionEffectType("INVISIBILITY"), BLINDNESS = new PotionEffectType("BLINDNESS"),
			NIGHT_VISION = new PotionEffectType("NIGHT_VISION"), GLOWING = new PotionEffectType("GLOWING"),
			LEVITATION = new PotionEffectType("LEVITATION");
	private final String name;

	protected PotionEffectType(String name) {
		this.name = name;
		BY_NAME.put(name, this);
	}

	public String getName() { return name; }

	/**
	 * A null name gives null in this stub, unlike Bukkit, which throws.
	 */
	public static PotionEffectType getByName(String name) { return name == null ? null : BY_NAME.get(name.toUpperCase()); }

	public static PotionEffectType[] values() { return BY_NAME.values().toArray(new PotionEffectType[0]); }

	@Override
	public String toString() { return "PotionEffectType[" + name + "]"; }
}
