// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, version, main, authors, commands (with aliases) and permissions (with default). */
public class PluginDescriptionFile {
	private final Map<String, Object> map;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream in) {
		Object o = new Yaml().load(in);
		map = o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
		// Only name and main are required here, and the error is an IllegalArgumentException,
		// whereas Bukkit also requires version and throws InvalidDescriptionException.
		if (getName() == null || getMain() == null) throw new IllegalArgumentException("plugin.yml needs name and main");
	}

	private String str(String k) { return map.get(k) == null ? null : map.get(k).toString(); }

	public String getName() { return str("name"); }
	public String getVersion() { return str("version"); }
	public String getMain() { return str("main"); }
	public String getDescription() { return str("description"); }
	public String getFullName() { return getName() + " v" + getVersion(); }

	public List<String> getAuthors() {
		List<String> r = new ArrayList<>();
		if (map.get("author") != null) r.add(str("author"));
		if (map.get("authors") instanceof List) for (Object a : (List<?>) map.get("authors")) r.add(String.valueOf(a));
		else if (map.get("authors") != null) r.add(str("authors"));
		return r;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Object>> section(String k) {
		Map<String, Map<String, Object>> r = new LinkedHashMap<>();
		if (map.get(k) instanceof Map)
			for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get(k)).entrySet())
				r.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : Collections.<String, Object> emptyMap());
		return r;
	}

	public Map<String, Map<String, Object>> getCommands() { return section("commands"); }

	public Map<String, Map<String, Object>> getPermissions() { return section("permissions"); }
}
