// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;

public class YamlConfiguration extends FileConfiguration {
	/** The file's configuration; empty when the file is missing, printing why when it cannot be read. */
	public static YamlConfiguration loadConfiguration(File f) {
		YamlConfiguration c = new YamlConfiguration();
		if (f.exists()) try {
			c.load(f);
		} catch (Exception e) {
			System.err.println("Cannot load " + f);
			e.printStackTrace();
		}
		return c;
	}

	public static YamlConfiguration loadConfiguration(Reader r) {
		YamlConfiguration c = new YamlConfiguration();
		try {
			c.load(r);
		} catch (Exception e) {
			System.err.println("Cannot load configuration from stream");
			e.printStackTrace();
		}
		return c;
	}
}
