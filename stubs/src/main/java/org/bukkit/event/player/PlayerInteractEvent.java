// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();
	private final Action action;
	private final ItemStack item;
	private final Block block;
	private final BlockFace face;

	public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clicked, BlockFace face) {
		super(who);
		this.action = action;
		this.item = item;
		block = clicked;
		this.face = face;
	}

	public Action getAction() { return action; }
	/** The live held stack (null when the hand is empty). */
	public ItemStack getItem() { return item; }
	public Material getMaterial() { return item == null ? Material.AIR : item.getType(); }
	public boolean hasItem() { return item != null; }
	public boolean hasBlock() { return block != null; }
	public Block getClickedBlock() { return block; }
	public BlockFace getBlockFace() { return face; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
