// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** The 36 slots (0-8 the hotbar) and 4 armour slots of a player; the server prints what changes. */
public class PlayerInventory extends Inventory {
	private final ItemStack[] armor = new ItemStack[4];
	private int held;

	public PlayerInventory(HumanEntity owner) { super(owner, 36, "Inventory"); }

	@Override
	public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

	private void show(String what) { standin.Host.get().print("[" + getHolder().getName() + "] " + what); }

	private void shown(int i, ItemStack before) {
		if (items[i] != null) show("+ " + standin.Host.item(i, items[i]));
		else if (before != null) show("- " + standin.Host.item(i, before));
	}

	@Override
	public void setItem(int i, ItemStack s) {
		ItemStack b = items[i];
		super.setItem(i, s);
		shown(i, b);
	}

	@Override
	protected void changed(int i) { show("+ " + standin.Host.item(i, items[i])); }

	@Override
	public void setContents(ItemStack[] c) {
		super.setContents(c);
		show("inventory set");
		for (int i = 0; i < items.length; i++) if (items[i] != null) standin.Host.get().print("  " + standin.Host.item(i, items[i]));
	}

	@Override
	public void clear() {
		super.clear();
		show("inventory cleared");
	}

	public ItemStack[] getArmorContents() { return armor.clone(); }

	public void setArmorContents(ItemStack[] a) { for (int i = 0; i < 4; i++) armor[i] = a != null && i < a.length ? copy(a[i]) : null; }

	public ItemStack getHelmet() { return armor[3]; }
	public int getHeldItemSlot() { return held; }

	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		held = slot;
	}

	/** The live held stack, or an AIR stack when the hand is empty (as Bukkit does). */
	public ItemStack getItemInMainHand() { return items[held] == null ? new ItemStack(org.bukkit.Material.AIR) : items[held]; }

	public void setItemInMainHand(ItemStack s) { setItem(held, s); }

	@Deprecated
	public ItemStack getItemInHand() { return getItemInMainHand(); }

	@Deprecated
	public void setItemInHand(ItemStack s) { setItemInMainHand(s); }
}
