// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerDropItemEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();
	private final Item drop;

	public PlayerDropItemEvent(Player player, Item drop) { super(player); this.drop = drop; }

	public Item getItemDrop() { return drop; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
