// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Block events of a player; the stand-in's ones are all cancellable. */
public abstract class BlockEvent extends Event implements Cancellable {
	protected Block block;
	protected Player player;
	private boolean cancel;

	public BlockEvent(Block block, Player player) { this.block = block; this.player = player; }

	public final Block getBlock() { return block; }
	public Player getPlayer() { return player; }
	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
