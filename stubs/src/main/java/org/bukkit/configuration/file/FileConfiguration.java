// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and saved to a YAML file (through SnakeYAML). */
public class FileConfiguration extends ConfigurationSection {
	public class Options {
		private boolean copy;

		public boolean copyDefaults() { return copy; }

		public Options copyDefaults(boolean b) {
			copy = b;
			copyMissing();
			return this;
		}
	}

	private final Options options = new Options();
	private FileConfiguration defaults;

	public FileConfiguration() { super(null, ""); }

	public Options options() { return options; }
	public FileConfiguration getDefaults() { return defaults; }

	public void setDefaults(FileConfiguration d) {
		defaults = d;
		copyMissing();
	}

	public void addDefault(String path, Object value) {
		if (defaults == null) defaults = new FileConfiguration();
		defaults.set(path, value);
		copyMissing();
	}

	public void addDefaults(Map<String, Object> m) { for (Map.Entry<String, Object> e : m.entrySet()) addDefault(e.getKey(), e.getValue()); }

	private void copyMissing() {
		if (options.copy && defaults != null)
			for (String k : defaults.getKeys(true))
				if (!(defaults.get(k) instanceof ConfigurationSection) && !isSet(k)) set(k, defaults.get(k));
	}

	/**
	 * Leading comment lines of a loaded file are lost on save here, whereas YamlConfiguration
	 * keeps them as its header and writes them back.
	 */
	public String saveToString() {
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		o.setIndent(2);
		o.setWidth(4096);
		String s = new Yaml(o).dump(plain());
		return s.equals("{}\n") ? "" : s;
	}

	public void save(File f) throws IOException {
		if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public void save(String f) throws IOException { save(new File(f)); }

	public void loadFromString(String s) throws InvalidConfigurationException {
		Object o;
		try {
			o = new Yaml().load(s);
		} catch (RuntimeException e) {
			throw new InvalidConfigurationException("Invalid YAML", e);
		}
		map.clear();
		if (o instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) set(String.valueOf(e.getKey()), e.getValue());
		else if (o != null) throw new InvalidConfigurationException("Top level is not a Map.", null);
	}

	public void load(Reader r) throws IOException, InvalidConfigurationException {
		StringBuilder b = new StringBuilder();
		char[] c = new char[4096];
		for (int n; (n = r.read(c)) > 0;) b.append(c, 0, n);
		r.close();
		loadFromString(b.toString());
	}

	public void load(File f) throws IOException, InvalidConfigurationException {
		load(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
	}
}
