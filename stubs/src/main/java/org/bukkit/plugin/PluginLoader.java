// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.plugin;

public class PluginLoader {
	public void enablePlugin(Plugin p) { standin.Host.get().enable(p); }

	public void disablePlugin(Plugin p) { standin.Host.get().disable(p); }
}
