// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/** Values by dotted path, in insertion (file) order; a missing value falls back to the root's defaults. */
public class ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	private final FileConfiguration root;
	private final String path;

	protected ConfigurationSection(FileConfiguration root, String path) {
		this.root = root == null ? (FileConfiguration) this : root;
		this.path = path;
	}

	public FileConfiguration getRoot() { return root; }
	public String getCurrentPath() { return path; }
	public String getName() { return path.substring(path.lastIndexOf('.') + 1); }
	private String full(String p) { return path.isEmpty() ? p : path + "." + p; }

	private Object own(String p) {
		int i = p.indexOf('.');
		if (i < 0) return map.get(p);
		Object s = map.get(p.substring(0, i));
		return s instanceof ConfigurationSection ? ((ConfigurationSection) s).own(p.substring(i + 1)) : null;
	}

	public Object get(String p) { return get(p, null); }

	/**
	 * A missing value comes from the root's defaults before falling back to def, so getString(p,
	 * def) and the other typed getters return the default file's value ahead of the caller's;
	 * Bukkit's MemorySection returns def without looking at the defaults.
	 */
	public Object get(String p, Object def) {
		if (p.isEmpty()) return this;
		Object v = own(p);
		if (v == null && root.getDefaults() != null && root.getDefaults() != this) v = root.getDefaults().get(full(p));
		return v == null ? def : v;
	}

	public void set(String p, Object value) {
		int i = p.indexOf('.');
		if (i >= 0) {
			String k = p.substring(0, i);
			Object s = map.get(k);
			if (!(s instanceof ConfigurationSection)) {
				if (value == null) return;
				s = createSection(k);
			}
			((ConfigurationSection) s).set(p.substring(i + 1), value);
		} else if (value == null) map.remove(p);
		else if (value instanceof Map) createSection(p, (Map<?, ?>) value);
		else map.put(p, value);
	}

	public ConfigurationSection createSection(String p) {
		int i = p.indexOf('.');
		if (i >= 0) {
			Object s = map.get(p.substring(0, i));
			if (!(s instanceof ConfigurationSection)) s = createSection(p.substring(0, i));
			return ((ConfigurationSection) s).createSection(p.substring(i + 1));
		}
		ConfigurationSection s = new ConfigurationSection(root, full(p));
		map.put(p, s);
		return s;
	}

	public ConfigurationSection createSection(String p, Map<?, ?> values) {
		ConfigurationSection s = createSection(p);
		for (Map.Entry<?, ?> e : values.entrySet()) s.set(String.valueOf(e.getKey()), e.getValue());
		return s;
	}

	/** The keys (with deep, every path below too) in file order. */
	public Set<String> getKeys(boolean deep) {
		Set<String> r = new LinkedHashSet<>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			r.add(e.getKey());
			if (deep && e.getValue() instanceof ConfigurationSection)
				for (String k : ((ConfigurationSection) e.getValue()).getKeys(true)) r.add(e.getKey() + "." + k);
		}
		return r;
	}

	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : getKeys(deep)) r.put(k, get(k));
		return r;
	}

	public boolean contains(String p) { return get(p) != null; }
	public boolean isSet(String p) { return own(p) != null; }
	public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }
	public boolean isString(String p) { return get(p) instanceof String; }
	public boolean isBoolean(String p) { return get(p) instanceof Boolean; }

	public ConfigurationSection getConfigurationSection(String p) {
		Object v = get(p);
		return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
	}

	public String getString(String p) { return getString(p, null); }

	public String getString(String p, String def) {
		Object v = get(p);
		return v == null ? def : v.toString();
	}

	public boolean getBoolean(String p) { return getBoolean(p, false); }

	public boolean getBoolean(String p, boolean def) {
		Object v = get(p);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	public int getInt(String p) { return getInt(p, 0); }

	public int getInt(String p, int def) {
		Object v = get(p);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	public long getLong(String p) {
		Object v = get(p);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	public double getDouble(String p) {
		Object v = get(p);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}

	public List<?> getList(String p) {
		Object v = get(p);
		return v instanceof List ? (List<?>) v : null;
	}

	/**
	 * Every non-null element is added through toString, nested maps and lists too, whereas Bukkit
	 * keeps only strings, numbers, booleans and characters.
	 */
	public List<String> getStringList(String p) {
		List<String> r = new ArrayList<>();
		if (getList(p) != null) for (Object o : getList(p)) if (o != null) r.add(o.toString());
		return r;
	}

	/** Plain maps and lists of the values, for YAML. */
	protected Map<String, Object> plain() {
		Map<String, Object> r = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : map.entrySet())
			r.put(e.getKey(), e.getValue() instanceof ConfigurationSection ? ((ConfigurationSection) e.getValue()).plain() : e.getValue());
		return r;
	}

	@Override
	public String toString() { return "ConfigurationSection[path='" + path + "']"; }
}
