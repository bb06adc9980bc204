// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Player events; the stand-in's cancellable ones share the flag kept here. */
public abstract class PlayerEvent extends Event implements Cancellable {
	protected Player player;
	private boolean cancel;

	public PlayerEvent(Player who) { this(who, false); }

	public PlayerEvent(Player who, boolean async) { super(async); player = who; }

	public final Player getPlayer() { return player; }

	public boolean isCancelled() { return cancel; }

	public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
