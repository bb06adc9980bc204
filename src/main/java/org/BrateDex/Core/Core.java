/*
 * Main plugin class for a parkour course system. On enable it sets the static `core` and `pl`
 * handles, loads the configuration, checks for updates, reads localized JSON descriptions and the
 * message file from the plugin's own jar, restores the saved sign handler and every saved course
 * from the plugin folder, then registers commands and listeners. On disable it ends menu edits and
 * runs for online players, restores blocks recorded in `Commands.disableData`, saves the config,
 * and writes courses and signs back to disk. `getMainPath` and `loadDescs` read `core`, so they
 * must not run before `onEnable` has assigned it. `skipped` is filled while courses load and read
 * again on disable.
 */
package org.BrateDex.Core;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.md_5.bungee.api.ChatColor;

import org.BrateDex.Commands.Commands;
import org.BrateDex.Core.Resource.Defaults;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Handlers.ParkourFinishEvent;
import org.BrateDex.Handlers.ParkourHandler;
import org.BrateDex.Handlers.SignEvent;
import org.Pelbezo.Maps.CourseSelect;
import org.Pelbezo.Maps.Properties.BlockActions;
import org.Pelbezo.Maps.Properties.CheckPointRewardSetup;
import org.Pelbezo.Maps.Properties.CheckPoints;
import org.Pelbezo.Maps.Properties.FireworkSetup;
import org.Pelbezo.Maps.Properties.RewardSetup;
import org.Pelbezo.Maps.Properties.Settings;
import org.Pelbezo.Maps.Properties.SkullwallSetup;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Core extends JavaPlugin implements Listener {
	public static Core core;
	public static Plugin pl;

	/**
	 * Builds "plugins" plus the separator plus the plugin's description name, using the platform
	 * separator; `core` must already be set.
	 */
	public static String getMainPath() {
		return new StringBuilder("plugins").append(File.separator).append(Core.core.getDescription().getName()).toString();
	}

	/**
	 * The scheduler counts ticks at 20 per second, so `onEnable` turns 3600 seconds into 72000
	 * ticks, one check per hour.
	 */
	private static long upd_check_timing = 60 * 60; // in seconds
	public static String prefix = "§8[§6§lParkour§r§8]§r ";
	public static String sprefix = "§8[§bParkour§8]";
	public static String lang = "en_US";
	public final static HashMap<String, JarEntry> entrys = new HashMap<String, JarEntry>();
	/**
	 * The jar or folder this class was loaded from; `loadDescs` opens it to read bundled
	 * resources.
	 */
	public final static File jarpath = FileUtils.toFile(Core.class.getProtectionDomain().getCodeSource().getLocation());
	public static boolean upd = false;
	public static boolean dwl = false;
	public static SignEvent eve;
	public static String enabled;
	public static String disabled;

	/**
	 * Reads five JSON resources and `Messages.yml` from `Resources/<lang>/` in the jar and hands
	 * each to its consumer. Any exception restarts the whole set from the first file, and
	 * `messages` entries are simply overwritten on the next pass. With `maxLDTrys` at 5, failures
	 * one to five each sleep and retry, and the sixth disables the plugin, so there are at most
	 * six attempts.
	 */
	public static void loadDescs() {
		int tr = 0;
		boolean fin = false;
		do {
			try (JarFile jf = new JarFile(jarpath)) {
				// An entry built from just the path is enough, because `getInputStream` looks the
				// entry up by name.
				JarEntry e = new JarEntry(new StringBuilder("Resources/").append(lang).append("/ActionDescription.json").toString());
				BufferedReader reader = new BufferedReader(new InputStreamReader(jf.getInputStream(e)));
				String t = "";
				String s = "";
				// Lines are joined with no separator, which is harmless for JSON because line
				// breaks there are only whitespace.
				while ((s = reader.readLine()) != null) {
					t += s;
				}
				reader.close();
				BlockActions.set((JSONObject) new JSONParser().parse(t));
				t = "";
				e = new JarEntry(new StringBuilder("Resources/").append(lang).append("/SettingsDescription.json").toString());
				reader = new BufferedReader(new InputStreamReader(jf.getInputStream(e)));
				while ((s = reader.readLine()) != null) {
					t += s;
				}
				reader.close();
				Settings.setDesc((JSONObject) new JSONParser().parse(t));
				t = "";
				e = new JarEntry(new StringBuilder("Resources/").append(lang).append("/LocalizedSettings.json").toString());
				reader = new BufferedReader(new InputStreamReader(jf.getInputStream(e)));
				while ((s = reader.readLine()) != null) {
					t += s;
				}
				reader.close();
				Settings.setLocals((JSONObject) new JSONParser().parse(t));
				t = "";
				e = new JarEntry(new StringBuilder("Resources/").append(lang).append("/Description.json").toString());
				reader = new BufferedReader(new InputStreamReader(jf.getInputStream(e)));
				while ((s = reader.readLine()) != null) {
					t += s;
				}
				reader.close();
				ConfigLoader.setLores((JSONObject) new JSONParser().parse(t));
				t = "";
				e = new JarEntry(new StringBuilder("Resources/").append(lang).append("/ConfigLocal.json").toString());
				reader = new BufferedReader(new InputStreamReader(jf.getInputStream(e)));
				while ((s = reader.readLine()) != null) {
					t += s;
				}
				reader.close();
				ConfigEditor.setLoc((JSONObject) new JSONParser().parse(t));
				// `Messages.yml` is read line by line as `key:value`, not by a YAML parser;
				// comment lines starting with `#` and empty lines are skipped.
				e = new JarEntry(new StringBuilder("Resources/").append(lang).append("/Messages.yml").toString());
				reader = new BufferedReader(new InputStreamReader(jf.getInputStream(e)));
				while ((s = reader.readLine()) != null) {
					if (s.startsWith("#") || s.equalsIgnoreCase(""))
						continue;
					String keyval[] = s.split(":");
					// Only the first colon separates key from value, so the pieces after it are
					// glued back together. For example, "A: b: c" gives key "A" and value " b: c",
					// including the leading space.
					if (keyval.length > 2) {
						for (int i = 2; i < keyval.length; i++) {
							keyval[1] += (":" + keyval[i]);
						}
					}
					// Update messages get `{vold}` replaced with the running version. `{vnew}` is
					// replaced only once `Updater.nv` is set, which can happen through the update
					// check that `onEnable` runs before this.
					if (keyval[0].contains("UPDATE")) {
						keyval[1] = keyval[1].replaceAll("\\{vold\\}", core.getDescription().getVersion());
						if (org.BrateDex.Core.Updater.nv != null)
							keyval[1] = keyval[1].replaceAll("\\{vnew\\}", org.BrateDex.Core.Updater.nv);
					}
					// `&` codes are turned into chat colour codes before the message is stored.
					messages.put(keyval[0], ChatColor.translateAlternateColorCodes('&', keyval[1]));
				}
				fin = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				tr++;
				if (tr > maxLDTrys) {
					Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Parkour critical error! try updating or reinstalling plugin. Not fixed? - Message ExampleAuthor on dev.bukkit.org").toString());
					core.getPluginLoader().disablePlugin(core);
					return;
				}
				try {
					// With `LDTryTSecs` at 1.0 the pause is 1000 ms; an interrupted sleep is
					// ignored and the retry goes ahead.
					Thread.sleep((long) (LDTryTSecs * 1000));
				} catch (Exception exc) {
				}
			}
		} while (!fin);
	}
	private static int maxLDTrys = 5;
	private static double LDTryTSecs = 1.0;

	/**
	 * Reads the serialized sign handler from `Signs.se`. A missing or unreadable file falls back
	 * to a new `SignEvent`, so only a stored null reaches the error message. Otherwise the handler
	 * is registered as a listener.
	 */
	public void loadSigns() throws Exception {
		File f = new File(new StringBuilder("plugins").append(File.separator).append(Core.core.getDescription().getName()).append(File.separator).append("Signs.se").toString());
		try (FileInputStream fin = new FileInputStream(f); ObjectInputStream oin = new ObjectInputStream(fin)) {
			eve = (SignEvent) oin.readObject();
		} catch (Exception ex) {
			eve = new SignEvent();
		}
		if (eve == null) {
			Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Fatal load error! Signs may be Non-Functional!").toString());
			return;
		}
		Bukkit.getPluginManager().registerEvents(eve, this);
	}

	@Override
	public void onDisable() {
		// Set first, so code elsewhere that checks `disabling` sees it while players are removed
		// below.
		disabling = true;
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (MainMenu.editing.containsKey(p)) {
				MainMenu.editing.remove(p);
				p.closeInventory();
			}
			// Running players leave their course before courses are saved.
			if (Parkour.playing.containsKey(p)) {
				Parkour.playing.get(p).leave(p);
			}
		}
		// A start that stopped before the courses were loaded has nothing to save.
		if (CourseSelect.coursePath == null)
			return;
		// Files of removed or renamed courses are deleted. A file that did not load at start stays, and
		// the files of the loaded courses are rewritten below.
		for (File f : CourseSelect.coursePath.listFiles()) {
			// The suffix is stripped to get the course name, so "Tower.course" is looked up as
			// "Tower".
			if (!skipped.contains(f.getName()) && Parkour.getByName(f.getName().replaceAll("\\.course$", "")) == null)
				f.delete();
		}
		// Each recorded block map holds a "location", a material name under "mat" and a data byte
		// under "dam", and the block is set back to those values.
		for (Player p : Commands.disableData.keySet()) {
			for (HashMap<String, Object> blockInfo : Commands.disableData.get(p)) {
				Location loc = (Location) blockInfo.get("location");
				Block b = loc.getBlock();
				b.setType(Material.getMaterial(blockInfo.get("mat").toString()));
				b.setData((byte) blockInfo.get("dam"));
			}
		}
		// The config is saved before course files are written, so a course that fails to write
		// does not stop the config save.
		this.saveConfig();
		for (Parkour p : Parkour.courses) {
			try {
				// The file is named after the course, so two courses with the same name overwrite
				// one file. The course is written in memory first, so one that fails keeps its old file.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(p);
				out.close();
				FileUtils.writeByteArrayToFile(new File(CourseSelect.coursePath + File.separator + p.getName() + ".course"), bytes.toByteArray());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Same path `loadSigns` and `onEnable` read from.
		File f = new File(new StringBuilder("plugins").append(File.separator).append(Core.core.getDescription().getName()).append(File.separator).append("Signs.se").toString());
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f))) {
			oos.writeObject(eve);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A partly written file is removed, so the next start finds no file and begins with a
			// new `SignEvent` instead of failing on corrupt data.
			if (f.exists()) {
				f.delete();
			}
		}
	}

	@Override
	public void onEnable() {
		// Assigned before anything else, because `getMainPath`, `loadDescs` and the scheduler all
		// rely on this instance.
		core = this;
		pl = this;
		Bukkit.getPluginManager().registerEvents(this, this);
		// The repeating check first runs one interval after start; the check at startup is the
		// separate call below.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				try {
					upd = Updater.checkUpdate(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, (upd_check_timing * 20), (upd_check_timing * 20));
		try {
			ConfigLoader.load();
			Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Loaded Configuration").toString());
			try {
				upd = Updater.checkUpdate(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// `loadDescs` may disable the plugin after its retries run out, so enabling stops here
			// when `isEnabled` reports false.
			loadDescs();
			if (!isEnabled())
				return;
			Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Loaded Action Descriptions").toString());
			Defaults.load();
			Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Loaded Default Parkour Settings").toString());
			ConfigLoader.rew();
			Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Initialized Stuff...").toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		// Read only after `loadDescs` has filled `messages`; a missing key gives null.
		enabled = messages.get("ENABLED");
		disabled = messages.get("DISABLED");
		// Same fallback as `loadSigns`, but registration waits until the listener block below.
		try (FileInputStream fin = new FileInputStream(
				new File(new StringBuilder("plugins").append(File.separator).append(this.getDescription().getName()).append(File.separator).append("Signs.se").toString())); ObjectInputStream oin = new ObjectInputStream(fin)) {
			eve = (SignEvent) oin.readObject();
			HashMap<String, Object[]> evep = eve.signs;
		} catch (Exception ex) {
			eve = new SignEvent();
		}
		Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Loaded Signs").toString());
		CourseSelect.path = new StringBuilder(getMainPath()).append(File.separator).append("Courses").toString();
		// Set here, after any earlier return, so a non-null `coursePath` tells `onDisable` the
		// courses were loaded.
		CourseSelect.coursePath = new File(CourseSelect.path);
		File f1 = new File(CourseSelect.coursePath.getAbsolutePath());
		if (!f1.exists()) {
			f1.mkdirs();
		}
		// Each course file loads on its own. A failed file is reported to online players and
		// skipped (its file is kept), and the rest still load.
		for (File f : f1.listFiles()) {
			try (FileInputStream fin = new FileInputStream(f); ObjectInputStream in = new ObjectInputStream(fin)) {
				Parkour p = (Parkour) in.readObject();
				in.close();
				p.check(true);
				Parkour.courses.add(p);
			} catch (IOException ex) {
				for (Player p : Bukkit.getOnlinePlayers())
					p.sendMessage(new StringBuilder(prefix).append("Error on loading ").append(f.getName()).append("! Sorry for any inconveniences. :(").toString());
				skipped.add(f.getName());
				ex.printStackTrace();
				continue;
			} catch (Exception ex) {
				for (Player p : Bukkit.getOnlinePlayers())
					p.sendMessage(new StringBuilder(prefix).append("Fatal error! ").append(f.getName()).toString());
				skipped.add(f.getName());
				ex.printStackTrace();
				continue;
			}
		}
		Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Loaded Courses").toString());
		PluginManager p = Bukkit.getPluginManager();
		// Both commands use the same executor class, each with its own instance.
		Bukkit.getPluginCommand("parkour").setExecutor(new Commands(this));
		Bukkit.getPluginCommand("course").setExecutor(new Commands(this));
		{
			ParkourHandler ph = new ParkourHandler();
			p.registerEvents(eve, this);
			p.registerEvents(new Input(), this);
			p.registerEvents(new CourseSelect(), this);
			p.registerEvents(new MainMenu(), this);
			p.registerEvents(new BlockActions(), this);
			p.registerEvents(new CheckPoints(), this);
			p.registerEvents(new CheckPointRewardSetup(), this);
			p.registerEvents(new Settings(), this);
			p.registerEvents(ph, this);
			p.registerEvents(new RewardSetup(), this);
			p.registerEvents(new FireworkSetup(), this);
			p.registerEvents(new ConfigEditor(), this);
			p.registerEvents(new SkullwallSetup(), this);
		}
		// Called after every listener is registered.
		eve.enable();
		Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Successfully loaded!").toString());
		Bukkit.getConsoleSender().sendMessage(new StringBuilder(prefix).append("Updating Skullwalls....").toString());
		// One `ParkourFinishEvent` is fired for each loaded course, so its listeners run once at
		// start; the console message ties this to refreshing skull walls.
		for (Parkour course : Parkour.courses) {
			Bukkit.getPluginManager().callEvent(new ParkourFinishEvent(course));
		}
	}

	public static boolean delOnPaste = false;
	public static boolean checkUpd = true;

	/**
	 * Appends `fill` until text plus suffix reach `length`, then adds the suffix. For example,
	 * `align("ab", "|", '.', 5)` loops for i = 2 and 3 and returns "ab..|". When text is already
	 * too long, nothing is padded and the result is longer than `length`.
	 */
	public static String align(String text, String suffix, char fill, int length) {
		String result = text;
		for (int i = text.length(); i < length - suffix.length(); i++)
			result += fill;
		return result += suffix;
	}
	public static final String useragent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
	public static boolean disabling = false;
	/** Names of the course files that did not load at start: onDisable keeps them. */
	private final static HashSet<String> skipped = new HashSet<String>();
	/**
	 * Message texts keyed by the names in `Messages.yml`, with colours already translated.
	 */
	public final static HashMap<String, String> messages = new HashMap<String, String>();


}
