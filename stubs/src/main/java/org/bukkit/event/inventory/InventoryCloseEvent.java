// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final HumanEntity who;
	private final Inventory inv;

	public InventoryCloseEvent(HumanEntity who, Inventory inv) { this.who = who; this.inv = inv; }

	public HumanEntity getPlayer() { return who; }
	public Inventory getInventory() { return inv; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
