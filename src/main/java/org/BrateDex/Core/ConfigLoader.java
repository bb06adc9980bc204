/*
 * Keeps static, plugin-wide configuration data. setLores parses per-menu lore text from JSON, and
 * rew builds the three reward-choice items plus the language items. load applies config defaults
 * and copies the values into static fields in Core and Parkour. rew reads Core.messages, so the
 * messages must be loaded first.
 */
package org.BrateDex.Core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.BrateDex.Core.Resource.Parkour;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.apache.logging.log4j.core.util.FileUtils;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.json.simple.JSONObject;

public class ConfigLoader {

	/**
	 * Maps reward-mode names to their items, with revRewards as the reverse. Lookup by item uses
	 * ItemStack equality, so a clicked item must match in type, durability and meta.
	 */
	public static HashMap<String, ItemStack> rewardOpts = new HashMap<>();
	public static HashMap<ItemStack, String> revRewards = new HashMap<>();

	/**
	 * Maps each menu to its icons, and each icon to its lore lines.
	 */
	public static HashMap<String, HashMap<String, List<String>>> lores = new HashMap<String, HashMap<String, List<String>>>();

	@SuppressWarnings("unchecked")
	public static void setLores(JSONObject l) {

		for (Object menuKey : l.keySet()) {
			HashMap<String, List<String>> icons = new HashMap<String, List<String>>();
			String menu = menuKey.toString();

			JSONObject menuIcons = (JSONObject) l.get(menu);

			for (Object iconKey : menuIcons.keySet()) {
				String icon = iconKey.toString();

				// Underscores separate lines, so "Click_to edit" becomes ["Click", "to edit"].
				// Arrays.asList returns a fixed-size list.
				icons.put(icon, Arrays.asList(menuIcons.get(icon).toString().split("_")));

			}

			lores.put(menu, icons);

		}
		// MainMenu.lores becomes null if the JSON has no "MainMenu" section.
		MainMenu.lores = lores.get("MainMenu");
	}

	public static void rew() {

		ItemStack all = new ItemStack(Material.SLIME_BALL);
		ItemMeta meta = all.getItemMeta();
		meta.setDisplayName(Core.messages.get("ALLREWARDS"));
		all.setItemMeta(meta);

		ItemStack OneInAll = new ItemStack(Material.GOLD_NUGGET);
		meta = OneInAll.getItemMeta();
		meta.setDisplayName(Core.messages.get("ONEREWARD"));
		OneInAll.setItemMeta(meta);

		ItemStack none = new ItemStack(Material.INK_SACK);
		meta = none.getItemMeta();
		meta.setDisplayName(Core.messages.get("NOREWARD"));
		none.setItemMeta(meta);
		none.setDurability((short) 1);

		rewardOpts.put("None", none);
		rewardOpts.put("OneInAll", OneInAll);
		rewardOpts.put("All", all);

		revRewards.put(none, "None");
		revRewards.put(OneInAll, "OneInAll");
		revRewards.put(all, "All");
		items=getLangs();
	}

	/**
	 * The array follows HashMap iteration order, not the order the options were put in.
	 */
	public static ItemStack[] getOpts() {
		ItemStack[] r = new ItemStack[rewardOpts.size()];
		int i = 0;
		for (ItemStack itm : rewardOpts.values()) {
			r[i++] = itm;
		}
		return r;
	}

	public static void load() {
		FileConfiguration config = Core.core.getConfig();

		// The current Core values act as defaults. copyDefaults adds only the missing keys and
		// keeps existing ones, and the result is saved before being read back.
		config.addDefault("Parkour.Prefix", Core.prefix);
		config.addDefault("Parkour.NeedTest", true);
		config.addDefault("Parkour.SignPrefix", Core.sprefix);
		config.addDefault("Parkour.CheckUpdates", Core.checkUpd);
		config.addDefault("Parkour.Language", "en_US");

		config.addDefault("Parkour.DeleteImportOnPaste", false);

		config.options().copyDefaults(true);

		Core.core.saveConfig();

		Core.prefix = config.getString("Parkour.Prefix");

		Parkour.needsTest = config.getBoolean("Parkour.NeedTest");

		Core.sprefix = config.getString("Parkour.SignPrefix");

		Core.checkUpd = config.getBoolean("Parkour.CheckUpdates");

		Core.lang = config.getString("Parkour.Language");

		Core.delOnPaste = config.getBoolean("Parkour.DeleteImportOnPaste");

	}
	public static HashMap<String,String> valkey=new HashMap<>();
	public static ItemStack[] items;
	/**
	 * Scans the plugin's own jar for entries under "Resources/<folder>/". A path tail of 17
	 * characters or fewer (the length of "BlockActions.json") is skipped.
	 */
	public static ItemStack[] getLangs() {
		try (JarFile f = new JarFile(
					FileUtils.fileFromUri(Core.class.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
			Enumeration<JarEntry> entries = f.entries();
			List<ItemStack> langs = new ArrayList<>();
			List<String> looped = new ArrayList<>();
			while (entries.hasMoreElements()) {
				JarEntry e = entries.nextElement();
				if (e.getName().startsWith("Resources") && e.getName().substring("Resources/".length())
						.length() > "BlockActions.json".length()) {
					String lang = e.getName().substring("Resources/".length());

					lang = lang.substring(0, lang.indexOf('/'));

					// Each folder is counted once, and only through its Messages.yml entry.
					if (looped.contains(lang))
						continue;
					if (!e.getName().contains("Messages.yml"))
						continue;
					String s="";
					BufferedReader reader=new BufferedReader(new InputStreamReader(f.getInputStream(e)));
					// Reads lines up to the first one containing "LANGUAGE". The text after its
					// first ':' becomes the display name, leading space included.
					while((s=reader.readLine())!=null) {
						if(s.contains("LANGUAGE"))break;
					}reader.close();
					String local=s.split(":")[1];
					looped.add(lang);
					ItemStack stack = new ItemStack(Material.BOOK);
					ItemMeta m = stack.getItemMeta();
					m.setDisplayName("§3"+local);
					stack.setItemMeta(m);
					langs.add(stack);
					// Maps the display name to the folder name, for use by the language picker in
					// ConfigEditor.
					valkey.put(local, lang);
				}
			}
			return langs.toArray(new ItemStack[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
