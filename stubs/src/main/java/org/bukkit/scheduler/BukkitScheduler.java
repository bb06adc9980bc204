// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Sync tasks run by the server's ticks (one after each console line; "tick N" runs more). */
public class BukkitScheduler {
	public int scheduleSyncDelayedTask(Plugin p, Runnable r) { return scheduleSyncDelayedTask(p, r, 0); }

	public int scheduleSyncDelayedTask(Plugin p, Runnable r, long delay) { return standin.Host.get().schedule(p, r, delay, -1); }

	public int scheduleSyncRepeatingTask(Plugin p, Runnable r, long delay, long period) {
		return standin.Host.get().schedule(p, r, delay, Math.max(1, period));
	}

	public void cancelTask(int id) { standin.Host.get().cancelTask(id); }

	public void cancelTasks(Plugin p) { standin.Host.get().cancelTasks(p); }

	public boolean isQueued(int id) { return standin.Host.get().isQueued(id); }
}
