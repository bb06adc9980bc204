// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
	private Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type) { this(type, 1); }

	public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		durability = damage;
	}

	public ItemStack(ItemStack s) {
		this(s.type, s.amount, s.durability);
		setItemMeta(s.meta);
	}

	public Material getType() { return type; }
	public void setType(Material type) { this.type = type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public short getDurability() { return durability; }
	public void setDurability(short d) { durability = d; }
	public int getMaxStackSize() { return type.getMaxStackSize(); }

	/** A new meta of the item's kind for its type. */
	static ItemMeta newMeta(Material t) {
		return t == Material.SKULL_ITEM ? new SkullMeta() : t == Material.FIREWORK ? new FireworkMeta() : new ItemMeta();
	}

	/** A copy of the meta (null for AIR). */
	public ItemMeta getItemMeta() {
		if (type == Material.AIR) return null;
		return meta == null ? newMeta(type) : meta.clone();
	}

	public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

	/** Keeps a copy of the meta; null clears it. */
	public boolean setItemMeta(ItemMeta m) {
		// Any meta kind is kept and true is returned, whereas Bukkit returns false for meta that
		// does not apply to the stack's type.
		meta = m == null ? null : m.clone();
		return true;
	}

	public Map<Enchantment, Integer> getEnchantments() { return getItemMeta() == null ? new java.util.HashMap<>() : getItemMeta().getEnchants(); }
	public int getEnchantmentLevel(Enchantment e) { return meta == null ? 0 : meta.getEnchantLevel(e); }
	public boolean containsEnchantment(Enchantment e) { return meta != null && meta.hasEnchant(e); }
	/**
	 * No check is made here, whereas Bukkit throws when the level is out of range or the
	 * enchantment cannot go on this item.
	 */
	public void addEnchantment(Enchantment e, int level) { addUnsafeEnchantment(e, level); }

	public void addUnsafeEnchantment(Enchantment e, int level) {
		ItemMeta m = getItemMeta();
		m.addEnchant(e, level, true);
		meta = m;
	}

	public int removeEnchantment(Enchantment e) {
		int l = getEnchantmentLevel(e);
		if (meta != null) meta.removeEnchant(e);
		return l;
	}

	/** Equal apart from the amount. */
	public boolean isSimilar(ItemStack s) {
		return s != null && s.type == type && s.durability == durability && Objects.equals(s.hasItemMeta() ? s.meta : null, hasItemMeta() ? meta : null);
	}

	@Override
	public boolean equals(Object o) { return o instanceof ItemStack && isSimilar((ItemStack) o) && ((ItemStack) o).amount == amount; }

	@Override
	public int hashCode() { return Objects.hash(type, amount, durability, hasItemMeta() ? meta : null); }

	@Override
	public ItemStack clone() { return new ItemStack(this); }

	@Override
	public String toString() {
		return "ItemStack{" + type + (durability != 0 ? ":" + durability : "") + " x " + amount + (hasItemMeta() ? ", " + meta.getDisplayName() : "") + "}";
	}
}
