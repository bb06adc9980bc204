// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** Slots of item stacks: setItem/addItem keep copies, getItem/getContents give the kept stacks. */
public class Inventory {
	protected final ItemStack[] items;
	private final InventoryHolder holder;
	private final String title;

	public Inventory(InventoryHolder holder, int size, String title) {
		this.holder = holder;
		items = new ItemStack[size];
		this.title = title;
	}

	public int getSize() { return items.length; }
	public String getName() { return title; }
	public String getTitle() { return title; }
	public InventoryHolder getHolder() { return holder; }
	public ItemStack getItem(int i) { return items[i]; }

	protected static ItemStack copy(ItemStack s) { return s == null || s.getType() == Material.AIR ? null : s.clone(); }

	public void setItem(int i, ItemStack s) { items[i] = copy(s); }

	public ItemStack[] getContents() { return items.clone(); }

	public void setContents(ItemStack[] c) {
		if (c.length > items.length) throw new IllegalArgumentException("Too many items: " + c.length + " for " + items.length + " slots");
		for (int i = 0; i < items.length; i++) items[i] = i < c.length ? copy(c[i]) : null;
	}

	/** Fills stacks of the same item first, then empty slots; returns what did not fit by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int a = 0; a < add.length; a++) {
			ItemStack s = add[a];
			// Null and AIR arguments are skipped here, whereas CraftBukkit rejects an array
			// holding a null item with an exception.
			if (s == null || s.getType() == Material.AIR) continue;
			int n = s.getAmount(), max = s.getMaxStackSize();
			for (int i = 0; i < items.length && n > 0; i++)
				if (items[i] != null && items[i].isSimilar(s) && items[i].getAmount() < max) {
					int k = Math.min(n, max - items[i].getAmount());
					items[i].setAmount(items[i].getAmount() + k);
					n -= k;
					changed(i);
				}
			for (int i = 0; i < items.length && n > 0; i++)
				if (items[i] == null) {
					int k = Math.min(n, max);
					items[i] = s.clone();
					items[i].setAmount(k);
					n -= k;
					changed(i);
				}
			if (n > 0) {
				ItemStack l = s.clone();
				l.setAmount(n);
				left.put(a, l);
			}
		}
		return left;
	}

	/** Called after addItem changed slot i. */
	protected void changed(int i) {}

	/** Removes every stack equal to s. */
	public void remove(ItemStack s) {
		for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].equals(s)) clear(i);
	}

	public void remove(Material m) {
		for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == m) clear(i);
	}

	public void clear(int i) { setItem(i, null); }

	public void clear() { for (int i = 0; i < items.length; i++) items[i] = null; }

	public boolean contains(Material m) { return first(m) >= 0; }

	public boolean contains(ItemStack s) { return first(s) >= 0; }

	public int first(Material m) {
		for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == m) return i;
		return -1;
	}

	public int first(ItemStack s) {
		for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].equals(s)) return i;
		return -1;
	}

	public int firstEmpty() {
		for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
		return -1;
	}
}
