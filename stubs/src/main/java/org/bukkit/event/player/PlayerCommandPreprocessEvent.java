// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();
	private String message;

	public PlayerCommandPreprocessEvent(Player player, String message) { super(player); this.message = message; }

	/** The typed line, with its leading slash. */
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
