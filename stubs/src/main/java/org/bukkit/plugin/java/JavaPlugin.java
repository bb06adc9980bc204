// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

/** A plug-in's main class; the server makes it while loading the plug-in's jar. */
public abstract class JavaPlugin implements Plugin {
	private final PluginDescriptionFile description;
	private final File dataFolder;
	private final ClassLoader loader;
	private final PluginLoader pluginLoader = new PluginLoader();
	private FileConfiguration config;
	private boolean enabled;

	public JavaPlugin() {
		description = standin.Host.get().loadingDescription();
		dataFolder = new File("plugins", description.getName());
		loader = getClass().getClassLoader();
	}

	public final String getName() { return description.getName(); }
	public final PluginDescriptionFile getDescription() { return description; }
	public final File getDataFolder() { return dataFolder; }
	public final Server getServer() { return Bukkit.getServer(); }
	public final PluginLoader getPluginLoader() { return pluginLoader; }
	public final boolean isEnabled() { return enabled; }

	/** Set by the server when it enables or disables the plug-in. */
	public final void setEnabled(boolean on) {
		if (on == enabled) return;
		enabled = on;
		if (on) onEnable();
		else onDisable();
	}

	public PluginCommand getCommand(String name) { return standin.Host.get().command(name, this); }

	public InputStream getResource(String name) { return loader.getResourceAsStream(name); }

	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream d = getResource("config.yml");
		if (d != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(d, StandardCharsets.UTF_8)));
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			System.err.println("Could not save config to " + new File(dataFolder, "config.yml"));
			e.printStackTrace();
		}
	}

	public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }

	public void saveResource(String name, boolean replace) {
		File out = new File(dataFolder, name);
		// An existing file is kept without a word, and a missing resource then goes unreported,
		// whereas Bukkit looks up the resource first and logs a warning when the file already
		// exists.
		if (out.exists() && !replace) return;
		try (InputStream in = getResource(name)) {
			if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
			out.getParentFile().mkdirs();
			java.nio.file.Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
	public void onLoad() {}
	public void onEnable() {}
	public void onDisable() {}

	@Override
	public String toString() { return description.getFullName(); }
}
