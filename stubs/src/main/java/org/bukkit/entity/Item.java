// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/** A dropped item stack. */
public class Item implements Entity {
	private final Location loc;
	private final UUID id = UUID.randomUUID();
	private ItemStack stack;
	private boolean removed;

	public Item(Location loc, ItemStack stack) { this.loc = loc; this.stack = stack; }

	public ItemStack getItemStack() { return stack; }
	public void setItemStack(ItemStack s) { stack = s; }
	public Location getLocation() { return loc.clone(); }
	public World getWorld() { return loc.getWorld(); }
	public UUID getUniqueId() { return id; }
	public EntityType getType() { return EntityType.DROPPED_ITEM; }
	public void remove() { removed = true; }
	public boolean isDead() { return removed; }
}
