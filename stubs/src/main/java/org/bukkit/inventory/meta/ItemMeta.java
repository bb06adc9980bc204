// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;

/** The name, lore and enchantments of an item; ItemStack hands out and keeps copies of it. */
public class ItemMeta implements Cloneable {
	private String name;
	private List<String> lore;
	private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();

	public boolean hasDisplayName() { return name != null; }
	/** The display name, or null when unset. */
	public String getDisplayName() { return name; }
	public void setDisplayName(String name) { this.name = name; }
	public boolean hasLore() { return lore != null; }
	/** A copy of the lore, or null when unset. */
	public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
	public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
	public boolean hasEnchants() { return !enchants.isEmpty(); }
	public boolean hasEnchant(Enchantment e) { return enchants.containsKey(e); }
	public int getEnchantLevel(Enchantment e) { return enchants.containsKey(e) ? enchants.get(e) : 0; }
	public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

	public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
		if (e == null) throw new IllegalArgumentException("Enchantment cannot be null");
		if (!ignoreLevelRestriction && (level < 1 || level > e.getMaxLevel())) return false;
		return !Objects.equals(enchants.put(e, level), level);
	}

	public boolean removeEnchant(Enchantment e) { return enchants.remove(e) != null; }

	/** True when nothing is set; ItemStack.hasItemMeta() is false then. */
	public boolean isEmpty() { return name == null && lore == null && enchants.isEmpty(); }

	@Override
	public ItemMeta clone() {
		try {
			ItemMeta m = (ItemMeta) super.clone();
			m.lore = getLore();
			m.enchants = new LinkedHashMap<>(enchants);
			return m;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		ItemMeta m = (ItemMeta) o;
		return Objects.equals(name, m.name) && Objects.equals(lore, m.lore) && enchants.equals(m.enchants);
	}

	@Override
	public int hashCode() { return Objects.hash(name, lore, enchants); }
}
