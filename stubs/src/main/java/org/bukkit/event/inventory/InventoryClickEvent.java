// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final HumanEntity who;
	private final Inventory top, clicked;
	private final int slot, rawSlot;
	private final InventoryAction action;
	private boolean cancel;

	public InventoryClickEvent(HumanEntity who, Inventory top, Inventory clicked, int rawSlot, int slot, InventoryAction action) {
		this.who = who;
		this.top = top;
		this.clicked = clicked;
		this.rawSlot = rawSlot;
		this.slot = slot;
		this.action = action;
	}

	/** The open window (the top inventory). */
	public Inventory getInventory() { return top; }
	public Inventory getClickedInventory() { return clicked; }
	/** The live item in the clicked slot, or null. */
	public ItemStack getCurrentItem() { return clicked.getItem(slot); }
	public void setCurrentItem(ItemStack item) { clicked.setItem(slot, item); }
	public int getSlot() { return slot; }
	public int getRawSlot() { return rawSlot; }
	public InventoryAction getAction() { return action; }
	/**
	 * The click kind comes from the action alone, so every action but PICKUP_HALF counts as a left
	 * click, whereas Bukkit reads the ClickType.
	 */
	public boolean isLeftClick() { return action != InventoryAction.PICKUP_HALF; }
	public boolean isRightClick() { return action == InventoryAction.PICKUP_HALF; }
	public boolean isShiftClick() { return action == InventoryAction.MOVE_TO_OTHER_INVENTORY; }
	public HumanEntity getWhoClicked() { return who; }
	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
