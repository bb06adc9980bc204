// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

public class Enchantment {
	private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();
	/**
	 * Only these eleven exist, so getByName gives null for any other Bukkit name, such as THORNS.
	 */
	public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("PROTECTION_ENVIRONMENTAL", 4),
			DAMAGE_ALL = new Enchantment("DAMAGE_ALL", 5), KNOCKBACK = new Enchantment("KNOCKBACK", 2),
			FIRE_ASPECT = new Enchantment("FIRE_ASPECT", 2), DIG_SPEED = new Enchantment("DIG_SPEED", 5),
			SILK_TOUCH = new Enchantment("SILK_TOUCH", 1), DURABILITY = new Enchantment("DURABILITY", 3),
			LOOT_BONUS_BLOCKS = new Enchantment("LOOT_BONUS_BLOCKS", 3), ARROW_DAMAGE = new Enchantment("ARROW_DAMAGE", 5),
			ARROW_INFINITE = new Enchantment("ARROW_INFINITE", 1), LUCK = new Enchantment("LUCK", 3);
	private final String name;
	private final int max;

	protected Enchantment(String name, int max) {
		this.name = name;
		this.max = max;
		BY_NAME.put(name, this);
	}

	public String getName() { return name; }
	public int getMaxLevel() { return max; }
	public int getStartLevel() { return 1; }

	public static Enchantment getByName(String name) { return name == null ? null : BY_NAME.get(name); }

	public static Enchantment[] values() { return BY_NAME.values().toArray(new Enchantment[0]); }

	@Override
	public String toString() { return "Enchantment[" + name + "]"; }
}
