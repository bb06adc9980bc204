// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** The server singleton; each start of the stand-in replaces it. */
public final class Bukkit {
	private static Server server;

	private Bukkit() {}

	public static Server getServer() { return server; }
	/**
	 * Replaces any server already set, where Bukkit's setServer throws
	 * UnsupportedOperationException on a second call.
	 */
	public static void setServer(Server s) { server = s; }
	public static String getName() { return server.getName(); }
	public static String getVersion() { return server.getVersion(); }
	public static String getBukkitVersion() { return server.getBukkitVersion(); }
	public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static Player getPlayer(String name) { return server.getPlayer(name); }
	public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
	public static World getWorld(String name) { return server.getWorld(name); }
	public static List<World> getWorlds() { return server.getWorlds(); }
	public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
	public static PluginManager getPluginManager() { return server.getPluginManager(); }
	public static BukkitScheduler getScheduler() { return server.getScheduler(); }
	public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
	public static PluginCommand getPluginCommand(String name) { return server.getPluginCommand(name); }
	public static boolean dispatchCommand(CommandSender s, String line) { return server.dispatchCommand(s, line); }
	public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
	public static Inventory createInventory(InventoryHolder owner, int size) { return server.createInventory(owner, size, "Chest"); }
	public static void broadcastMessage(String message) { server.broadcastMessage(message); }
}
