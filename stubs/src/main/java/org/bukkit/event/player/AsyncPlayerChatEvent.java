// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class AsyncPlayerChatEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();
	private String message, format = "<%1$s> %2$s";
	private final Set<Player> recipients;

	public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
		super(who, async);
		this.message = message;
		recipients = players;
	}

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getFormat() { return format; }
	/**
	 * Any format is kept here without the check Bukkit makes by formatting it once, so a bad
	 * format is not rejected.
	 */
	public void setFormat(String format) { this.format = format; }
	public Set<Player> getRecipients() { return recipients; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
