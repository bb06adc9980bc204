// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.SkullType;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: one world "world" kept in world/blocks.yml of the working folder, the players, the plug-ins
 * of plugins/*.jar (each in a class loader of its own), their listeners, commands, permissions and tasks. What it
 * prints goes to System.out, a line each.
 */
public class Host implements Server {
	private static Host current;

	private static class Handler {
		Listener listener;
		Method method;
		EventHandler how;
		Plugin plugin;
	}

	/** A plug-in's class loader: its own jar first (even if the plug-in's classes are on the class path too), then the server's. */
	private static class JarLoader extends URLClassLoader {
		JarLoader(File jar) throws java.net.MalformedURLException { super(new URL[] { jar.toURI().toURL() }, Host.class.getClassLoader()); }

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c == null && !name.startsWith("java.")) try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {}
				if (c == null) c = getParent().loadClass(name);
				if (resolve) resolveClass(c);
				return c;
			}
		}

		@Override
		public URL getResource(String name) {
			URL u = findResource(name);
			return u != null ? u : super.getResource(name);
		}
	}

	private static class Task {
		int id;
		Plugin plugin;
		Runnable run;
		long next, period;
	}

	private final World world = new World("world");
	private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final Map<String, Set<String>> grants = new HashMap<>();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ScoreboardManager scoreboards = new ScoreboardManager();
	private final List<Plugin> plugins = new ArrayList<>();
	private final List<URLClassLoader> loaders = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> permissions = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final TreeMap<Integer, Task> tasks = new TreeMap<>();
	private final List<Firework> fireworks = new ArrayList<>();
	private final File worldFile = new File("world", "blocks.yml");
	private PluginDescriptionFile loading;
	private long tick;
	private int nextTask = 1;

	/** The running stand-in server. */
	public static Host get() { return current; }

	/** Makes this the server (Bukkit's singleton too), loads the world and loads and enables the plug-ins. */
	public void start() {
		current = this;
		Bukkit.setServer(this);
		loadWorld();
		File dir = new File("plugins");
		dir.mkdirs();
		File[] jars = dir.listFiles((d, n) -> n.endsWith(".jar"));
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) load(jar);
		}
		for (Plugin p : new ArrayList<>(plugins)) enable(p);
		print("[server] Done: " + plugins.size() + " plug-in(s)");
	}

	/** Disables the plug-ins, saves the world and closes the plug-ins' class loaders. */
	public void stop() {
		for (int i = plugins.size() - 1; i >= 0; i--) disable(plugins.get(i));
		saveWorld();
		for (URLClassLoader l : loaders) try {
			l.close();
		} catch (Exception e) {}
		print("[server] Stopped");
	}

	private void load(File jar) {
		try {
			PluginDescriptionFile d;
			try (JarFile f = new JarFile(jar)) {
				ZipEntry e = f.getEntry("plugin.yml");
				if (e == null) throw new IllegalArgumentException("Jar does not contain plugin.yml");
				try (InputStream in = f.getInputStream(e)) {
					d = new PluginDescriptionFile(in);
				}
			}
			print("[server] Loading " + d.getFullName());
			URLClassLoader loader = new JarLoader(jar);
			loaders.add(loader);
			loading = d;
			Plugin p;
			try {
				p = (Plugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
			} finally {
				loading = null;
			}
			plugins.add(p);
			for (Map.Entry<String, Map<String, Object>> c : d.getCommands().entrySet()) {
				PluginCommand pc = new PluginCommand(c.getKey(), p);
				Object a = c.getValue().get("aliases");
				List<String> aliases = new ArrayList<>();
				if (a instanceof List) for (Object o : (List<?>) a) aliases.add(String.valueOf(o));
				else if (a != null) aliases.add(a.toString());
				pc.setAliases(aliases);
				if (c.getValue().get("description") != null) pc.setDescription(c.getValue().get("description").toString());
				if (c.getValue().get("usage") != null) pc.setUsage(c.getValue().get("usage").toString());
				if (c.getValue().get("permission") != null) pc.setPermission(c.getValue().get("permission").toString());
				// Only the bare name and its aliases become labels, and the first plug-in to claim
				// one keeps it; Bukkit also registers each command under a label prefixed with the
				// plug-in's name.
				commands.putIfAbsent(c.getKey().toLowerCase(), pc);
				for (String al : aliases) commands.putIfAbsent(al.toLowerCase(), pc);
			}
			for (Map.Entry<String, Map<String, Object>> e : d.getPermissions().entrySet()) permissions.put(e.getKey().toLowerCase(), e.getValue());
		} catch (Throwable t) {
			print("[server] Could not load " + jar);
			t.printStackTrace();
		}
	}

	/** The plugin.yml of the plug-in whose main class is being made (JavaPlugin's constructor reads it). */
	public PluginDescriptionFile loadingDescription() {
		if (loading == null) throw new IllegalStateException("JavaPlugin requires the stand-in server to load it");
		return loading;
	}

	public void enable(Plugin p) {
		if (p.isEnabled()) return;
		print("[server] Enabling " + p.getDescription().getFullName());
		try {
			((JavaPlugin) p).setEnabled(true);
		} catch (Throwable t) {
			print("[server] Error occurred while enabling " + p.getDescription().getFullName());
			t.printStackTrace();
		}
	}

	public void disable(Plugin p) {
		if (!p.isEnabled()) return;
		print("[server] Disabling " + p.getDescription().getFullName());
		try {
			((JavaPlugin) p).setEnabled(false);
		} catch (Throwable t) {
			print("[server] Error occurred while disabling " + p.getDescription().getFullName());
			t.printStackTrace();
		}
		handlers.removeIf(h -> h.plugin == p);
		cancelTasks(p);
	}

	public Plugin plugin(String name) {
		for (Plugin p : plugins) if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	public List<Plugin> plugins() { return plugins; }

	public PluginCommand command(String name, Plugin owner) {
		PluginCommand c = commands.get(name.toLowerCase());
		return c != null && (owner == null || c.getPlugin() == owner) ? c : null;
	}

	// ---- events

	public void register(Listener l, Plugin p) {
		// Throws IllegalStateException here, whereas Bukkit throws IllegalPluginAccessException
		// when the plug-in is not enabled.
		if (!p.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + l + " while not enabled");
		Set<Method> ms = new LinkedHashSet<>(Arrays.asList(l.getClass().getMethods()));
		ms.addAll(Arrays.asList(l.getClass().getDeclaredMethods()));
		for (Method m : ms) {
			EventHandler how = m.getAnnotation(EventHandler.class);
			if (how == null || m.isBridge() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
			m.setAccessible(true);
			Handler h = new Handler();
			h.listener = l;
			h.method = m;
			h.how = how;
			h.plugin = p;
			handlers.add(h);
		}
	}

	/** Calls the handlers that take the event, by priority (in registration order within one); one that throws is printed. */
	public void call(Event e) {
		List<Handler> hs = new ArrayList<>(handlers);
		hs.sort((a, b) -> a.how.priority().compareTo(b.how.priority()));
		for (Handler h : hs) {
			// A handler gets every event that is an instance of its parameter type. A handler
			// taking a parent event class therefore also sees subclass events, which Bukkit
			// delivers only through the subclass's own handler list.
			if (!h.method.getParameterTypes()[0].isInstance(e) || !h.plugin.isEnabled()) continue;
			if (h.how.ignoreCancelled() && e instanceof Cancellable && ((Cancellable) e).isCancelled()) continue;
			try {
				h.method.invoke(h.listener, e);
			} catch (InvocationTargetException x) {
				print("[server] Could not pass event " + e.getEventName() + " to " + h.plugin.getDescription().getFullName());
				x.getCause().printStackTrace();
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	// ---- scheduler

	public int schedule(Plugin p, Runnable r, long delay, long period) {
		Task t = new Task();
		t.id = nextTask++;
		t.plugin = p;
		t.run = r;
		t.next = tick + Math.max(1, delay);
		t.period = period;
		tasks.put(t.id, t);
		return t.id;
	}

	public void cancelTask(int id) { tasks.remove(id); }

	public void cancelTasks(Plugin p) { tasks.values().removeIf(t -> t.plugin == p); }

	public boolean isQueued(int id) { return tasks.containsKey(id); }

	/** One server tick: the due tasks run in the order they were scheduled. */
	public void tick() {
		tick++;
		for (Task t : new ArrayList<>(tasks.values())) {
			if (t.next > tick || tasks.get(t.id) != t) continue;
			if (t.period < 0) tasks.remove(t.id);
			else t.next = tick + t.period;
			try {
				t.run.run();
			} catch (Throwable x) {
				print("[server] Task #" + t.id + " for " + t.plugin.getDescription().getFullName() + " generated an exception");
				x.printStackTrace();
			}
		}
		flush();
	}

	/** Prints the fireworks spawned whose meta was never set, and windows whose items changed since shown. */
	public void flush() {
		for (Firework f : fireworks) if (!f.isShown()) f.show();
		fireworks.clear();
		for (CraftPlayer p : players.values()) {
			Inventory w = p.getOpenInventory();
			if (w != null && w == p.shownWindow) {
				String s = window(p, w);
				if (!s.equals(p.shownText)) print(p.shownText = s);
			}
		}
	}

	public long currentTick() { return tick; }

	public void spawned(Firework f) { fireworks.add(f); }

	// ---- players, permissions, commands

	public CraftPlayer join(String name) {
		CraftPlayer p = new CraftPlayer(this, name, new Location(world, 0.5, 64, 0.5));
		players.put(name, p);
		print("[" + name + "] joined at world 0.5 64 0.5");
		return p;
	}

	public CraftPlayer player(String name) { return players.get(name); }

	public void op(String name) { ops.add(name.toLowerCase()); }

	public boolean isOp(String name) { return ops.contains(name.toLowerCase()); }

	public void grant(String name, String node) { grants.computeIfAbsent(name.toLowerCase(), k -> new HashSet<>()).add(node.toLowerCase()); }

	/** Ops have every node; others the nodes of plugin.yml whose default is true (or "not op"), those granted, and their children. */
	public boolean hasPermission(CraftPlayer p, String node) {
		// Ops pass every check, even for nodes whose plugin.yml default is false; Bukkit gives ops
		// only the nodes whose default is true or op.
		if (isOp(p.getName())) return true;
		Set<String> has = new HashSet<>(grants.getOrDefault(p.getName().toLowerCase(), Collections.<String> emptySet()));
		for (Map.Entry<String, Map<String, Object>> e : permissions.entrySet()) {
			String d = String.valueOf(e.getValue().get("default")).toLowerCase();
			if (d.equals("true") || d.equals("not op") || d.equals("notop") || d.equals("!op")) has.add(e.getKey());
		}
		for (List<String> todo = new ArrayList<>(has); !todo.isEmpty();) {
			Map<String, Object> perm = permissions.get(todo.remove(0));
			// A child set to false is simply skipped, whereas in Bukkit it denies that node.
			if (perm != null && perm.get("children") instanceof Map) for (Map.Entry<?, ?> c : ((Map<?, ?>) perm.get("children")).entrySet())
				if (Boolean.TRUE.equals(c.getValue()) && has.add(c.getKey().toString().toLowerCase())) todo.add(c.getKey().toString().toLowerCase());
		}
		return has.contains(node.toLowerCase());
	}

	/** Runs a plug-in command; the console's other commands are printed as "[server] COMMAND". */
	public boolean dispatchCommand(CommandSender sender, String line) {
		if (line.startsWith("/")) line = line.substring(1);
		String[] parts = line.split(" ");
		String label = parts[0];
		PluginCommand c = commands.get(label.toLowerCase());
		if (c == null) {
			if (sender instanceof Player) sender.sendMessage("Unknown command. Type \"/help\" for help.");
			else print("[server] " + line);
			// An unknown command from a non-player is printed and reported as handled (true);
			// CraftBukkit returns false for any unknown command.
			return !(sender instanceof Player);
		}
		try {
			return c.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
		} catch (Throwable t) {
			print("[server] Unhandled exception executing command '" + label + "' in plugin " + c.getPlugin().getDescription().getFullName());
			t.printStackTrace();
			sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
			return false;
		}
	}

	// ---- printing

	public void print(String s) {
		System.out.println(s);
		System.out.flush();
	}

	/** A number as printed: whole numbers without decimals, others with at most two. */
	public static String num(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** "SLOT: MATERIAL[:DATA] xAMOUNT \"display name\" | lore | lore". */
	public static String item(int slot, ItemStack s) {
		StringBuilder b = new StringBuilder().append(slot).append(": ").append(s.getType());
		if (s.getDurability() != 0) b.append(':').append(s.getDurability());
		b.append(" x").append(s.getAmount());
		ItemMeta m = s.hasItemMeta() ? s.getItemMeta() : null;
		if (m != null && m.getDisplayName() != null) b.append(" \"").append(m.getDisplayName()).append('"');
		if (m != null && m.getLore() != null) for (String l : m.getLore()) b.append(" | ").append(l);
		return b.toString();
	}

	/** The window as printed: a title line and a line per filled slot. */
	public String window(Player p, Inventory w) {
		StringBuilder b = new StringBuilder("[" + p.getName() + "] window \"" + w.getTitle() + "\"");
		for (int i = 0; i < w.getSize(); i++) if (w.getItem(i) != null) b.append('\n').append("  ").append(item(i, w.getItem(i)));
		return b.toString();
	}

	/** Prints a block: position, MATERIAL[:DATA], then sign lines or skull owner. */
	public void printBlock(int x, int y, int z) {
		World.Data d = world.data(x, y, z, false);
		StringBuilder b = new StringBuilder("[world] " + x + " " + y + " " + z + " ");
		if (d == null) b.append("AIR");
		else {
			b.append(d.type).append(d.data != 0 ? ":" + d.data : "");
			if (d.lines != null) for (String l : d.lines) b.append(" | ").append(l);
			if (d.owner != null) b.append(" owner ").append(d.owner);
		}
		print(b.toString());
	}

	// ---- the world file

	@SuppressWarnings("unchecked")
	private void loadWorld() {
		if (!worldFile.exists()) return;
		try {
			Map<String, Map<String, Object>> m = new Yaml().load(new String(Files.readAllBytes(worldFile.toPath()), StandardCharsets.UTF_8));
			if (m != null) for (Map.Entry<String, Map<String, Object>> e : m.entrySet()) {
				String[] c = e.getKey().split(",");
				World.Data d = world.data(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]), true);
				Map<String, Object> v = e.getValue();
				d.type = Material.valueOf(v.get("type").toString());
				d.data = v.get("data") == null ? 0 : ((Number) v.get("data")).byteValue();
				if (v.get("lines") != null) d.lines = ((List<String>) v.get("lines")).toArray(new String[4]);
				if (v.get("owner") != null) d.owner = v.get("owner").toString();
				if (v.get("skull") != null) d.skull = SkullType.valueOf(v.get("skull").toString());
			}
		} catch (Exception e) {
			print("[server] Cannot read " + worldFile);
			e.printStackTrace();
		}
	}

	private void saveWorld() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Map.Entry<String, World.Data> e : world.blocks().entrySet()) {
			World.Data d = e.getValue();
			if (d.type == Material.AIR) continue;
			Map<String, Object> v = new LinkedHashMap<>();
			v.put("type", d.type.name());
			if (d.data != 0) v.put("data", (int) d.data);
			if (d.lines != null) v.put("lines", Arrays.asList(d.lines));
			if (d.owner != null) v.put("owner", d.owner);
			if (d.skull != null) v.put("skull", d.skull.name());
			m.put(e.getKey(), v);
		}
		try {
			worldFile.getParentFile().mkdirs();
			DumperOptions o = new DumperOptions();
			o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
			Files.write(worldFile.toPath(), new Yaml(o).dump(m).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			print("[server] Cannot save " + worldFile);
			e.printStackTrace();
		}
	}

	// ---- Server

	public String getName() { return "Stand-in"; }
	public String getVersion() { return "stand-in (MC: 1.12.2)"; }
	public String getBukkitVersion() { return "1.12.2-R0.1-SNAPSHOT"; }
	public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(new ArrayList<>(players.values())); }

	public Player getPlayer(String name) {
		Player p = getPlayerExact(name);
		if (p != null) return p;
		// With no exact match, the first prefix match in join order wins; CraftBukkit picks the
		// prefix match whose name is closest in length to the argument.
		for (CraftPlayer c : players.values()) if (c.getName().toLowerCase().startsWith(name.toLowerCase())) return c;
		return null;
	}

	public Player getPlayerExact(String name) {
		for (CraftPlayer c : players.values()) if (c.getName().equalsIgnoreCase(name)) return c;
		return null;
	}

	/**
	 * The name comparison is case-sensitive, unlike CraftBukkit, which looks worlds up by
	 * lower-cased name.
	 */
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
	public World world() { return world; }
	public List<World> getWorlds() { return Collections.singletonList(world); }
	public ConsoleCommandSender getConsoleSender() { return console; }
	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public ScoreboardManager getScoreboardManager() { return scoreboards; }
	public PluginCommand getPluginCommand(String name) { return command(name, null); }
	/**
	 * No size check is made; CraftBukkit rejects a size that is not a multiple of 9 between 9 and
	 * 54.
	 */
	public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(owner, size, title); }

	/**
	 * Returns nothing, whereas Bukkit's broadcastMessage returns the number of recipients.
	 */
	public void broadcastMessage(String m) {
		for (CraftPlayer p : players.values()) p.sendMessage(m);
		console.sendMessage(m);
	}
}
