/*
 * Provides a paged chest-menu editor for a parkour course's rewards, with a separate working
 * reward list per player. gui draws up to nine rewards in the top row and the paging, back,
 * page-indicator, delete-toggle and create buttons in the bottom row. onInvClick decides what a
 * click means from the clicked item's display name, compared with localized message texts. Each
 * edit opens an Input prompt whose callback changes the player's working list and then calls gui
 * again. The three static maps, keyed by player, carry state between these calls: the current
 * page, the delete-mode flag and the list being edited.
 */
package org.Pelbezo.Maps.Properties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Input;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Resource.Reward;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RewardSetup implements Listener {
	
	/**
	 * Page each player last opened, which onInvClick uses to turn a slot into a reward index; a
	 * player with no entry here has their clicks on a reward menu ignored.
	 */
	private static HashMap<Player, Integer> pageStorage = new HashMap<Player, Integer>();
	/**
	 * Per-player delete-mode toggle, which keeps its value across reopenings of the menu.
	 */
	private static HashMap<Player, Boolean> delmode = new HashMap<Player, Boolean>();
	/**
	 * Working reward list per player, taken from the course on the first open and dropped when the
	 * player goes back to the settings menu.
	 */
	public static HashMap<Player, List<Reward>> editing = new HashMap<Player, List<Reward>>();
	
	/**
	 * Rebuilds the whole menu on each call: it records the page, renders that page's slice of the
	 * course rewards and opens a new inventory, so every edit in onInvClick ends by calling this
	 * again.
	 */
	public static void gui(final Player p, final Parkour course, int page){
		
		if(!editing.containsKey(p)){
			// Filled only when absent, so later redraws keep the list already being edited.
			editing.put(p, course.getRew());
		}
		
		pageStorage.put(p, page);
		
		if(!delmode.containsKey(p))
			delmode.put(p, false);
		
		// Eighteen slots give two rows: slots 0 to 8 hold rewards, and controls sit at 9, 11, 12,
		// 14, 15 and 17.
		Inventory inv = Bukkit.createInventory(null, 18, Core.messages.get("REW_TITLE") + ": " + course.getName());
		page = pageStorage.get(p);
		// Last page index from the reward count, e.g. 20 rewards give 19 / 9 = 2, so pages 0 to 2,
		// and nine rewards give 8 / 9 = 0, one page.
		int maxpage = Math.floorDiv(course.getRew().size() - 1, 9);
		
		ItemStack next = new ItemStack(Material.ARROW);
		ItemStack prev = new ItemStack(Material.ARROW);
		ItemStack curr = new ItemStack(Material.COMPASS);
		ItemStack back = new ItemStack(Material.BARRIER);
		ItemStack crea = new ItemStack(Material.BOOK_AND_QUILL);
		// The icon material shows the delete-mode state, as the name suffix below also does.
		ItemStack dele = new ItemStack((delmode.get(p) ? Material.SUGAR : Material.SULPHUR));
		
		ItemMeta m = next.getItemMeta();
		m.setDisplayName(Core.messages.get("NEXT_PAGE"));
		next.setItemMeta(m);
		
		m = prev.getItemMeta();
		m.setDisplayName(Core.messages.get("PREV_PAGE"));
		prev.setItemMeta(m);
		
		m = curr.getItemMeta();
		m.setDisplayName(Core.messages.get("CURRENT_PAGE") + ": " + page);
		curr.setItemMeta(m);
		
		m = back.getItemMeta();
		m.setDisplayName(Core.messages.get("GOTO_SETTINGS"));
		back.setItemMeta(m);
		
		m = crea.getItemMeta();
		m.setDisplayName(Core.messages.get("REW_CREATE"));
		crea.setItemMeta(m);
		
		m = dele.getItemMeta();
		m.setDisplayName(Core.messages.get("DEL_MODE") + ": " + (delmode.get(p) ? "§a" + Core.enabled : "§c" + Core.disabled));
		dele.setItemMeta(m);
		
		// On page 1 this reads rewards 9 to 17, and i % 9 puts them into slots 0 to 8.
		for(int i = page * 9 ; i < 9 * (page + 1) ; i++){
			
			try{
				
				Reward r = course.getRew().get(i);
				HashMap<String, Object> set = r.getSettings();
				
				switch(r.getType()){
				
				case ITEM:
					
					// These keys and value formats must match what the item callback in onInvClick
					// writes.
					Material type = Material.getMaterial(set.get("TYPE").toString());
					int amount = Integer.parseInt(set.get("AMOUNT").toString());
					short damage = Short.parseShort(set.get("DAMAGE").toString());
					Object[][] enchs = (Object[][]) set.get("ENCHANTS");
					ItemStack item = new ItemStack(type);
					m = item.getItemMeta();
					m.setDisplayName("§f" + Core.messages.get("REWTYPE_ITEM"));
					
					boolean remove = false;
					
					// each entry: enchantment name, level, ignore level restriction
					for(Object[] eInfo : enchs){
						// Each row is read by position, in the same order the item callback in
						// onInvClick builds it.
						m.addEnchant(Enchantment.getByName(eInfo[0].toString()), (Integer) eInfo[1], (Boolean) eInfo[2]);
					}
					
					if(remove){
						course.getRew().remove(i);
						break;
					}
					
					item.setItemMeta(m);
					item.setDurability(damage);
					item.setAmount(amount);
					
					inv.setItem(i % 9, item);
					break;
					
				case EXPERIENCE:
					
					ItemStack exp = new ItemStack(Material.EXP_BOTTLE);
					m = exp.getItemMeta();
					m.setDisplayName("§f" + Core.messages.get("REWTYPE_EXP") + " : " + "§a" + Integer.parseInt(set.get("AMOUNT").toString()));
					exp.setItemMeta(m);
					
					inv.setItem(i % 9, exp);
					break;
					
				case LEVEL:
					
					ItemStack lvl = new ItemStack(Material.EXP_BOTTLE);
					m = lvl.getItemMeta();
					m.setDisplayName("§f" + Core.messages.get("REWTYPE_LVL") + " : " + "§a" + Integer.parseInt(set.get("AMOUNT").toString()));
					lvl.setItemMeta(m);
					
					inv.setItem(i % 9, lvl);
					break;
					
				case COMMAND:
					
					ItemStack cmd = new ItemStack(Material.COMMAND);
					m = cmd.getItemMeta();
					m.setDisplayName("§f" + Core.messages.get("REWTYPE_COMMAND") + " : " + "§a" + Core.messages.get("REW_RIGHTCLICK"));
					cmd.setItemMeta(m);
					inv.setItem(i % 9, cmd);
					break;
				
				case VAULT:
					ItemStack vault = new ItemStack(Material.CHEST);
					m = vault.getItemMeta();
					m.setDisplayName("§f" + Core.messages.get("REWTYPE_VAULT") + " : " + "§a" + Integer.parseInt(set.get("MONEY").toString()));
					vault.setItemMeta(m);
					inv.setItem(i % 9, vault);
					break;
				
				default:
					break;
					
				}
				
			}
			catch (IndexOutOfBoundsException e){ }
			catch (Exception ex){ ex.printStackTrace(); }
			
		}
		
		// With no rewards, floorDiv(-1, 9) is -1, so no arrows appear, and a single page shows
		// none either.
		if(maxpage > 0){
			
			if(page > 0)
				inv.setItem(9, prev);
			
			if(page < maxpage)
				inv.setItem(17, next);
			
		}
		
		inv.setItem(15, crea);
		inv.setItem(14, dele);
		inv.setItem(12, curr);
		inv.setItem(11, back);
		
		p.openInventory(inv);
		
	}
	
	@EventHandler
	public void onInvClick(InventoryClickEvent e){
		Player p = (Player) e.getWhoClicked();
		
		if(e.getInventory().getName().contains(Core.messages.get("REW_TITLE"))){
			
			if(!pageStorage.containsKey(p))
				return;
			
			// Cancelled before any other check, so no click can take or move items out of this
			// menu.
			e.setCancelled(true);
			
			if(e.getCurrentItem() == null)
				return;
			
			if(!e.getCurrentItem().hasItemMeta())
				return;
			
			String nom = e.getCurrentItem().getItemMeta().getDisplayName();
			
			// The page indicator has no action.
			if(nom == null || nom.contains(Core.messages.get("CURRENT_PAGE")))
				return;
			
			// index of the clicked reward in the course's reward list
			int idx = e.getSlot() + 9 * pageStorage.get(p);
			
			Parkour course = MainMenu.editing.get(p);
			List<Reward> rew;
			
			// The control buttons are tested before delete mode, so they keep working while it is
			// on.
			if(nom.contains(Core.messages.get("DEL_MODE"))){
				MainMenu.redirect.put(p, true);
				delmode.put(p, !delmode.get(p));
				gui(p, course, pageStorage.get(p));
			}
			else if(nom.contains(Core.messages.get("NEXT_PAGE"))){
				MainMenu.redirect.put(p, true);
				gui(p, course, pageStorage.get(p) + 1);
			}
			else if(nom.contains(Core.messages.get("PREV_PAGE"))){
				MainMenu.redirect.put(p, true);
				gui(p, course, pageStorage.get(p) - 1);
			}
			else if(nom.contains(Core.messages.get("GOTO_SETTINGS"))){
				MainMenu.redirect.put(p, true);
				// Removing the working list makes the next open take the rewards from the course
				// again.
				editing.remove(p);
				Settings.gui(p, course);
			}
			else if(nom.contains(Core.messages.get("REW_CREATE"))){
				MainMenu.redirect.put(p, true);
				Input.page(p, Core.messages.get("REW_SELECT"), new Callable<Void>(){
			
					@Override
					public Void call() {
						
						ItemStack sel = Input.option.get(p);
						// The reward type comes from the option item the player picked.
						Reward r = new Reward(Reward.RewardType.getType(sel));
						List<Reward> rew = editing.get(p);
						rew.add(r);
						editing.put(p, rew);
						MainMenu.redirect.put(p, true);
						gui(p, course, pageStorage.get(p));
						return null;
					
					}
			
				}, Reward.RewardType.getRewardItems(), true,
			
				new Callable<Void>(){
				
					// The second callback leaves the list unchanged and only reopens the same
					// page.
					@Override
					public Void call() {
						
						MainMenu.redirect.put(p, true);
						gui(p, course, pageStorage.get(p));
						return null;
						
					}
				
				});
			}
			else if(delmode.get(p)){
				
				// Reached only after all buttons are ruled out, so in delete mode a click on any
				// reward removes it instead of editing it.
				MainMenu.redirect.put(p, true);
				rew = editing.get(p);
				rew.remove(idx);
				editing.put(p, rew);
				gui(p, course, pageStorage.get(p));
				
			}
			else if(nom.contains(Core.messages.get("REWTYPE_COMMAND"))){
				
				rew = editing.get(p);
				
				final Reward r = rew.get(idx);
				final HashMap<String, Object> set = r.getSettings();
				
				// A half-pickup click only prints the stored command; any other click asks for a
				// new one.
				if(e.getAction() == InventoryAction.PICKUP_HALF){
					
					p.sendMessage(Core.prefix + Core.messages.get("REWTYPE_COMMAND") + ": " + "§a" + set.get("COMMAND"));
					
				}
				else{
					
					MainMenu.redirect.put(p, true);
					// The menu is closed so the player can type the command in chat.
					p.closeInventory();
					
					Input.input(p, Core.messages.get("REWECMD"), new Callable<Void>(){
				
						@Override
						public Void call(){
							
							String inp = Input.entered.get(p);
							// Turns & color codes in the typed text into section-sign codes before
							// storing it.
							set.put("COMMAND", ChatColor.translateAlternateColorCodes('&', inp));
							r.setSettings(set);
							MainMenu.redirect.put(p, true);
							gui(p, course, pageStorage.get(p));
							return null;
						
						}
					
					},
					
					new Callable<Void>(){
						
						@Override
						public Void call(){
							
							MainMenu.redirect.put(p, true);
							gui(p, course, pageStorage.get(p));
							return null;
							
						}
						
					});
					
				}
				
			}
			else if(nom.contains(Core.messages.get("REWTYPE_LVL"))){
					
				MainMenu.redirect.put(p, true);
				// Allows values from 0 up to Integer.MAX_VALUE; the chosen number is stored as the
				// reward's AMOUNT.
				Input.spinner(p, Core.messages.get("REWELVL"), new Callable<Void>(){
			
					@Override
					public Void call() {
						
						// The list is read again when the callback runs, and the reward is found
						// by the index captured at click time.
						List<Reward> rew = editing.get(p);
						Reward r = rew.get(idx);
						HashMap<String, Object> set = r.getSettings();
						set.put("AMOUNT", Input.numericin.get(p));
						r.setSettings(set);
						MainMenu.redirect.put(p, true);
						gui(p, course, pageStorage.get(p));
						return null;
					
					}
			
				}, 0, Integer.MAX_VALUE);
				
			}
			else if(nom.contains(Core.messages.get("REWTYPE_EXP"))){
				
				MainMenu.redirect.put(p, true);
				Input.spinner(p, Core.messages.get("REWEEXP"), new Callable<Void>(){
			
					@Override
					public Void call() {
						
						List<Reward> rew = editing.get(p);
						Reward r = rew.get(idx);
						HashMap<String, Object> set = r.getSettings();
						set.put("AMOUNT", Input.numericin.get(p));
						r.setSettings(set);
						MainMenu.redirect.put(p, true);
						gui(p, course, pageStorage.get(p));
						return null;
					
					}
			
				}, 0, Integer.MAX_VALUE);
				
			}
			else if(nom.contains(Core.messages.get("REWTYPE_VAULT"))){
				
				MainMenu.redirect.put(p, true);
				Input.spinner(p, Core.messages.get("REWEVAULT"), new Callable<Void>(){
			
					@Override
					public Void call() {
						
						List<Reward> rew = editing.get(p);
						Reward r = rew.get(idx);
						HashMap<String, Object> set = r.getSettings();
						// Stored under MONEY, which gui reads back with parseInt for the chest's
						// label.
						set.put("MONEY", Input.numericin.get(p));
						r.setSettings(set);
						MainMenu.redirect.put(p, true);
						gui(p, course, pageStorage.get(p));
						return null;
					
					}
			
				}, 0, Integer.MAX_VALUE);
				
			}
			else{
				
				// Reached by any named item not matched above, which in this menu means item
				// rewards.
				MainMenu.redirect.put(p, true);
				p.closeInventory();
				
				Input.item(p, Core.prefix + Core.messages.get("REWEITEM"), new Callable<Void>(){
			
					@Override
					public Void call() {
						
						List<Reward> rew = editing.get(p);
						Reward r = rew.get(idx);
						HashMap<String, Object> set = r.getSettings();
						
						ItemStack item = Input.thrown.get(p);
						
						// Changes the enchantment map into rows of name, level and false, the
						// layout gui reads back.
						Map<Enchantment, Integer> enchs = item.getEnchantments();
						
						Object[][] enchset = new Object[enchs.size()][3];
						int i = 0;
						
						for(Enchantment key : enchs.keySet())
							enchset[i++] = new Object[] { key.getName(), item.getEnchantmentLevel(key), false };
						
						int am = item.getAmount();
						short dam = item.getDurability();
						String typ = item.getType().toString();
						
						set.put("TYPE", typ);
						set.put("AMOUNT", am);
						
						// An empty array rather than no entry, so gui's enchantment loop runs zero
						// times instead of failing on a missing value.
						if(enchset.length > 0)
							set.put("ENCHANTS", enchset);
						else
							set.put("ENCHANTS", new Object[0][0]);
						
						// Stored as a short; gui reads it back with Short.parseShort on its text.
						set.put("DAMAGE", dam);
						r.setSettings(set);
						
						gui(p, course, pageStorage.get(p));
						
						return null;
					
					}
			
				});
				
			}
			
		}
		
	}
	
}
