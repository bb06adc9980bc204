// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent {
	private static final HandlerList handlers = new HandlerList();
	private final BlockState replaced;
	private final ItemStack item;

	/**
	 * Unlike Bukkit's constructor, this one takes no placed-against block, build flag or hand.
	 */
	public BlockPlaceEvent(Block placed, BlockState replaced, ItemStack item, Player player) {
		super(placed, player);
		this.replaced = replaced;
		this.item = item;
	}

	public Block getBlockPlaced() { return block; }
	public BlockState getBlockReplacedState() { return replaced; }
	public ItemStack getItemInHand() { return item; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
