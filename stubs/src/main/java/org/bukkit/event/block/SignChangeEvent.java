// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class SignChangeEvent extends BlockEvent {
	private static final HandlerList handlers = new HandlerList();
	private final String[] lines;

	public SignChangeEvent(Block sign, Player player, String[] lines) { super(sign, player); this.lines = lines; }

	public String[] getLines() { return lines; }
	public String getLine(int i) { return lines[i]; }
	public void setLine(int i, String line) { lines[i] = line; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
