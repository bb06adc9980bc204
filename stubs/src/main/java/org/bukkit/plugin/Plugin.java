// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	File getDataFolder();

	FileConfiguration getConfig();

	void saveConfig();

	void reloadConfig();

	InputStream getResource(String name);

	boolean isEnabled();

	Server getServer();

	PluginLoader getPluginLoader();

	void onLoad();

	void onEnable();

	void onDisable();
}
