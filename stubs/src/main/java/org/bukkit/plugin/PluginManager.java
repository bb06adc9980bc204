// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Listeners are called by reflection: each @EventHandler method whose parameter type takes the event, by priority. */
public class PluginManager {
	public void registerEvents(Listener l, Plugin p) { standin.Host.get().register(l, p); }

	public void callEvent(Event e) { standin.Host.get().call(e); }

	public void disablePlugin(Plugin p) { standin.Host.get().disable(p); }

	public void enablePlugin(Plugin p) { standin.Host.get().enable(p); }

	public Plugin getPlugin(String name) { return standin.Host.get().plugin(name); }

	public Plugin[] getPlugins() { return standin.Host.get().plugins().toArray(new Plugin[0]); }

	public boolean isPluginEnabled(String name) { return getPlugin(name) != null && getPlugin(name).isEnabled(); }
}
