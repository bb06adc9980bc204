// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event;

public abstract class Event {
	private final boolean async;

	public Event() { this(false); }

	public Event(boolean async) { this.async = async; }

	public String getEventName() { return getClass().getSimpleName(); }

	public boolean isAsynchronous() { return async; }

	public abstract HandlerList getHandlers();
}
