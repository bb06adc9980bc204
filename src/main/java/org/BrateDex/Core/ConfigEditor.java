/*
 * Lets a player edit the plugin's config through an 18-slot chest menu. Each Boolean or String
 * entry is shown as an item labelled through loc, and clicks map the label back to its key through
 * deloc, so setLoc must run before gui. The config being edited is held per player in editing;
 * closing the menu writes it to config.yml and reloads it through ConfigLoader.load. The redirect
 * flag suppresses that save while the player is in the language picker.
 */
package org.BrateDex.Core;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.PacketPlayOutChat;

import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.json.simple.JSONObject;

public class ConfigEditor implements Listener{
	
	/**
	 * Maps config keys to their localized labels. deloc is the reverse, label to key.
	 */
	private static HashMap<String,String> loc=new HashMap<String,String>();
	
	private static HashMap<String,String> deloc=new HashMap<String,String>();
	
	@SuppressWarnings("unchecked")
	public static void setLoc(JSONObject o) {
		// Both maps are filled from the same entries. If two keys share a label, deloc keeps
		// whichever one was iterated last.
		for(Object key:o.keySet()) {
			loc.put(key.toString(), o.get(key).toString());
			deloc.put(o.get(key).toString(), key.toString());
		}
	}
	
	/**
	 * Holds the config each player is editing. gui inserts only when no entry exists, so pending
	 * edits survive reopening the menu.
	 */
	private static HashMap<Player,FileConfiguration> editing=new HashMap<>();
	
	/**
	 * Marks players sent to the language picker, so the close event fired by opening it does not
	 * save. gui clears the mark.
	 */
	private static HashMap<Player,Boolean> redirect=new HashMap<>();
	
	@EventHandler
	public void onInvClose(InventoryCloseEvent e) {
		Player p=(Player)e.getPlayer();
		// The title is matched with contains here, but with equalsIgnoreCase in the click handler.
		if(editing.containsKey(p)&&e.getInventory().getName().contains(Core.messages.get("CONFIG_TITLE"))) {
			if(redirect.containsKey(p))return;
			try {
				// Saves to plugins/<plugin name>/config.yml, then reloads so the static fields in
				// Core and Parkour pick up the new values.
				editing.get(p).save(new File("plugins"+File.separator+Core.core.getDescription().getName()+File.separator+"config.yml"));
				ConfigLoader.load();
				Core.eve.enable();
			} catch (IOException ex) {
				p.sendMessage(Core.prefix+Core.messages.get("UNKNOWN_ERR"));
				ex.printStackTrace();
			}
		}
	}
	
	public static void gui(Player p) {
		if(redirect.containsKey(p))redirect.remove(p);
		
		FileConfiguration config=Core.core.getConfig();
		
		if(!editing.containsKey(p)) editing.put(p, config);
		
		// 3*6 gives 18 slots.
		Inventory inv=Bukkit.createInventory(null, 3*6, Core.messages.get("CONFIG_TITLE"));
		
		int i=0;
		// getKeys(true) also yields section paths such as "Parkour", whose values are neither
		// Boolean nor String and so get no item. Language is skipped because the book item handles
		// it. Items fill slots from 0 upward; the three fixed items set later replace whatever
		// sits at 11, 13 and 15.
		for(String key:config.getKeys(true)) {
			Object o=config.get(key);
			if(o==null||key.contains("Language"))continue;
			ItemStack item=null;
			if(o instanceof Boolean) {
				// true shows a slime ball and false an ink sack with durability 1.
				item=new ItemStack(config.getBoolean(key)?Material.SLIME_BALL:Material.INK_SACK);
				item.setDurability((short) (config.getBoolean(key)?0:1));
				ItemMeta m=item.getItemMeta();
				// The label format "§f<label>: <value>" is what the click handler parses to
				// recover the key.
				m.setDisplayName("§f"+loc.get(key)+": "+(((boolean) o)?"§a"+Core.enabled:"§c"+Core.disabled));
				item.setItemMeta(m);
				inv.setItem(i++, item);
			}else if(o instanceof String) {
				item=new ItemStack(Material.NAME_TAG);
				ItemMeta m=item.getItemMeta();
				m.setDisplayName("§f"+loc.get(key)+": §r"+ChatColor.translateAlternateColorCodes('&', o.toString()));
				item.setItemMeta(m);
				inv.setItem(i++, item);
			}
		}
		ItemStack v=new ItemStack(Material.NETHER_STAR);
		ItemMeta m=v.getItemMeta();
		// The version shows red when Core.upd is set and green otherwise.
		m.setDisplayName("§f"+Core.messages.get("CONFIG_VERSION")+": "+(Core.upd?"§c":"§a")+Core.core.getDescription().getVersion());
		v.setItemMeta(m);
		
		ItemStack n=new ItemStack(Material.SKULL_ITEM);
		n.setDurability((short)3);
		SkullMeta m1=(SkullMeta) n.getItemMeta();
		m1.setOwner(Core.core.getDescription().getAuthors().get(0));
		
		m1.setDisplayName("§f"+Core.messages.get("CONFIG_DEV")+": §bPluginDev");
		n.setItemMeta(m1);
		
		ItemStack lang=new ItemStack(Material.BOOK);
		
		m=lang.getItemMeta();
		m.setDisplayName("§f"+Core.messages.get("CONFIG_LANG")+": §2"+Core.messages.get("LANGUAGE"));
		lang.setItemMeta(m);
		
		inv.setItem(15, n);
		inv.setItem(11, v);
		inv.setItem(13, lang);
		Core.eve.enable();
		p.openInventory(inv);
	}
	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		Player p=(Player) e.getWhoClicked();
		if(e.getInventory().getName().equalsIgnoreCase(Core.messages.get("CONFIG_TITLE"))) {
			// Every click in this menu is cancelled so its items cannot be taken.
			e.setCancelled(true);
			
			if(e.getCurrentItem()==null)return;
			if(!e.getCurrentItem().hasItemMeta())return;
			String nom=e.getCurrentItem().getItemMeta().getDisplayName();
			if(nom==null)return;
			// the localized key name sits between the leading color code and the ':'
			if(deloc.containsKey(nom.split(":")[0].substring(2))) {
				// Given "§fPrefix: §atrue", split keeps "§fPrefix" and substring(2) yields
				// "Prefix". A label containing ':' itself would be cut short and not found.
				String key=deloc.get(nom.split(":")[0].substring(2));
				FileConfiguration config=editing.get(p);
				Object o=config.get(key);
				if(o instanceof Boolean) {
					// The toggle changes only the per-player config. It reaches disk when the menu
					// is next closed.
					config.set(key, !config.getBoolean(key));
					gui(p);
				}else if(o instanceof String) {
					// Closing fires onInvClose with no redirect mark, so the current state is
					// saved before text input begins. The typed value is saved on the next close.
					p.closeInventory();
					Input.input(p, Core.messages.get("CONFIG_TEXTIN")+" ["+loc.get(key)+"]:", new Callable<Void>() {

						@Override
						public Void call() {
							// '&' codes in the typed text are translated before storing. The
							// second callable just reopens the menu with the value unchanged.
							config.set(key, ChatColor.translateAlternateColorCodes('&', Input.entered.get(p)));
							gui(p);
							return null;
						}
					},new Callable<Void>() {

						@Override
						public Void call() {
							gui(p);
							return null;
						}
					});
				}
			}else if(nom.contains(Core.messages.get("CONFIG_VERSION"))) {
				ItemMeta m=e.getCurrentItem().getItemMeta();
				
				// There are three states: no update, update not yet downloaded, and downloaded
				// awaiting reload. Only the middle one starts a download.
				if(!Core.upd) {
					m.setDisplayName("§f"+Core.messages.get("CONFIG_VERSION")+": §7"+Core.messages.get("UPDATE_LATEST_ITEM"));
				}else {
					if(!Core.dwl) {
						m.setDisplayName("§f"+Core.messages.get("CONFIG_VERSION")+": §7"+Core.messages.get("UPDATE_DOWNLOAD_ITEM"));
						
					}else {
						m.setDisplayName("§f"+Core.messages.get("CONFIG_VERSION")+": §6"+Core.messages.get("UPDATE_RELOAD_ITEM"));
					}
				}
				
				e.getCurrentItem().setItemMeta(m);
				if(Core.upd&&!Core.dwl) {
					// The download runs on the main thread 2 ticks later. If it throws, the label
					// shows the error text.
					Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {
						
						@Override
						public void run() {
							try {
								Updater.download();
							} catch (Exception ex) {
								m.setDisplayName("§f"+Core.messages.get("CONFIG_VERSION")+": §c"+Core.messages.get("UPDATE_ERR_ITEM"));
								e.getCurrentItem().setItemMeta(m);
							}
							
						}
					},2);
				}
				// The label reverts after 100 ticks when a download was started, otherwise after
				// 20. The colour depends on Core.upd at that moment.
				Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {
					
					@Override
					public void run() {
						if(!Core.upd) {
							m.setDisplayName("§f"+Core.messages.get("CONFIG_VERSION")+": §a"+Core.core.getDescription().getVersion());
							e.getCurrentItem().setItemMeta(m);
						}else {
							
							m.setDisplayName("§f"+Core.messages.get("CONFIG_VERSION")+": §c"+Core.core.getDescription().getVersion());
							e.getCurrentItem().setItemMeta(m);
						}
						
					}
				},Core.upd&&!Core.dwl?100:20);
			}else if(nom.contains(Core.messages.get("CONFIG_DEV"))) {
				// Swaps the skull's owner and name for 20 ticks, after which the original owner
				// and label are restored.
				SkullMeta m=(SkullMeta) e.getCurrentItem().getItemMeta();
				m.setOwner("Helper");
				
				m.setDisplayName("§f"+Core.messages.get("CONFIG_THANKS")+" §6§nHelper");
				e.getCurrentItem().setItemMeta(m);
				Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {
					
					@Override
					public void run() {
						m.setOwner("PluginDev");
						m.setDisplayName("§f"+Core.messages.get("CONFIG_DEV")+": §bPluginDev");
						e.getCurrentItem().setItemMeta(m);
					}
				}, 20);
			}else if(nom.contains("Helper")) {
				p.closeInventory();
				IChatBaseComponent comp=IChatBaseComponent.ChatSerializer.a("[{\"text\":\""+Core.prefix+Core.messages.get("CONFIG_THANKS")+": \"},{\"text\":\"Helper\",\"color\":\"gold\",\"underlined\":true,\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://helper.example/channel\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",\"extra\":[{\"text\":\"You\",\"color\":\"red\"},{\"text\":\"Tube\",\"color\":\"white\"}]}}}]");
				PacketPlayOutChat packet=new PacketPlayOutChat(comp);
				((CraftPlayer)p).getHandle().playerConnection.sendPacket(packet);
			}else if(nom.contains(Core.messages.get("CONFIG_LANG"))) {
				// The mark must be set before Input.page opens the picker, because that replaces
				// this menu and fires the close event.
				redirect.put(p, true);
				Input.page(p, Core.messages.get("CONFIG_CHOOSELANG"), new Callable<Void>() {
					
					@Override
					public Void call() {
						// Removing the "§3" colour from the chosen book's name gives the display
						// name, which valkey maps back to the language folder.
						String langFiles=ConfigLoader.valkey.get(Input.option.get(p).getItemMeta().getDisplayName().substring(2));
						if(!langFiles.equals(Core.lang)) {
							editing.get(p).set("Parkour.Language", langFiles);
							Core.lang=langFiles;
							// Closes and drops every open MainMenu editing session before
							// Core.loadDescs reloads the texts.
							for(Player p1:Bukkit.getServer().getOnlinePlayers()) {
								if(MainMenu.editing.containsKey(p1)) {
									MainMenu.editing.remove(p1);
									p1.closeInventory();
								}
							}
							Core.loadDescs();
						}
						// Reopening clears the redirect mark, so the next close saves the new
						// language.
						gui(p);
						return null;
					}
				}, ConfigLoader.items, true,new Callable<Void>() {
					
					@Override
					public Void call() {
						gui(p);
						return null;
					}
				});
			}
		}
	}
	
}
