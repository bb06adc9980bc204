/*
 * Runs a chest window in which a player edits one checkpoint's two reward lists, mode 0 for
 * rewards and mode 1 for safe items, and applies clicks made in it. gui copies the course's lists
 * for the checkpoint into per-player static maps, shows nine entries of the current mode per page
 * above a row of controls, and opens the window. onInvClick recognises controls and entries by
 * display name, changes the working lists, and reopens through gui. The static maps are keyed by
 * player and stay filled between reopenings. The GOTO_CPS button writes both lists back into the
 * course, shows the checkpoint list and then empties these maps through clear.
 */
package org.Pelbezo.Maps.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Input;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Resource.Reward;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CheckPointRewardSetup implements Listener {

	/**
	 * Whether a click on an entry deletes it instead of opening an editor; gui sets it to false
	 * only when the player has no value yet.
	 */
	public static HashMap<Player, Boolean> delMode = new HashMap<Player, Boolean>();
	/**
	 * Zero-based page last shown by gui, after clamping; the click handlers reopen relative to it.
	 */
	public static HashMap<Player, Integer> page = new HashMap<Player, Integer>();
	/**
	 * Checkpoint whose lists are being edited, replaced by the course's own key when gui finds an
	 * equal one; GOTO_CPS saves under this key.
	 */
	public static HashMap<Player, PLocation> editing = new HashMap<Player, PLocation>(); 
	/**
	 * Working lists per player: key 0 holds the reward list and key 1 the safe-item list, the same
	 * list objects that the course maps return.
	 */
	public static HashMap<Player, HashMap<Integer, List<Reward>>> rewards = new HashMap<Player, HashMap<Integer, List<Reward>>>();
	/**
	 * Index into the rewards map for the list being shown; the mode button toggles it and the
	 * title displays it.
	 */
	public static HashMap<Player, Integer> mode = new HashMap<Player, Integer>();
	/*
	 * ----------------------------------------------------------------------------------------------------------------------------
	 * ---------------------------------------------------------------------------------------------------------------------------
	 * -- MODES:
	 * -- 0 = Rewards
	 * -- 1 = Safe items
	 * ---------------------------------------------------------------------------------------------------------------------------
	 * ----------------------------------------------------------------------------------------------------------------------------
	 */
	
	private static void clear(Player p){
		// Drops all per-player state, so the next gui call rebuilds the lists from the course.
		delMode.remove(p);
		page.remove(p);
		editing.remove(p);
		rewards.remove(p);
		mode.remove(p);
	}
	
	/**
	 * Opens the editor for checkpoint on page pge of course. Mode and delete mode get defaults
	 * only when absent, so toggles survive reopening, and the page is clamped before use, so
	 * callers may pass a value past either end.
	 */
	public static void gui(final Player p, Parkour course, int pge, PLocation checkpoint){
		if(!mode.containsKey(p)){
			mode.put(p, 0);
		}
		if(!delMode.containsKey(p)){
			delMode.put(p, false);
		}
		editing.put(p, checkpoint);
		// The working lists are built only on the first open for a checkpoint. Later reopenings reuse
		// them until clear(p), so edits pile up here until GOTO_CPS writes them back.
		if(!rewards.containsKey(p)){
			HashMap<PLocation, List<Reward>> cprew = course.getCPRew();
			HashMap<PLocation, List<Reward>> cpsaf = course.getCPSafe();
			HashMap<Integer, List<Reward>> modes = new HashMap<Integer, List<Reward>>();
			// The map may hold an equal checkpoint under another instance. The location strings
			// are compared without regard to case so the existing lists are reused and saved back
			// under their key.
			if(!cprew.containsKey(checkpoint)){
				// look for an equal checkpoint stored under a different instance
				for(PLocation key : cprew.keySet()){
					if(key != null){
						if(key.getLocString().equalsIgnoreCase(checkpoint.getLocString())){
							checkpoint = key;
							editing.put(p, checkpoint);
							break;
						}
					}
				}	
				// With no match either, both lists start empty under the checkpoint itself, so the
				// course maps gain the new key right away.
				if(!cprew.containsKey(checkpoint)){
					cprew.put(checkpoint, new ArrayList<Reward>());
					cpsaf.put(checkpoint, new ArrayList<Reward>());
				}
			}
			modes.put(0, cprew.get(checkpoint));
			modes.put(1, cpsaf.get(checkpoint));
			rewards.put(p, modes);
			if(modes.size() == 0){
				return;
			}
		}	
		HashMap<Integer, List<Reward>> modes = rewards.get(p);
		// List for the current mode; the paging below counts only this list.
		List<Reward> rews = modes.get(mode.get(p));
		// Each page holds nine rewards in the top row. For example, 20 rewards give max 2, so
		// pages 0 to 2 exist, and 9 rewards give max 0; the page is clamped into that range.
		int max = Math.floorDiv(Math.max(rews.size() - 1, 0), 9);
		if(pge > max){
			pge = max;
		} else if(pge < 0){
			pge = 0;
		}
		page.put(p, pge);
		// Eighteen slots: the top row shows entries and the bottom row holds controls at 9 and 11
		// to 17. The title carries the mode number, but onInvClick recognises the window by
		// CPR_TITLE alone.
		Inventory inv = Bukkit.createInventory(null, 18, Core.messages.get("CPR_TITLE")+" ("+mode.get(p)+")");
		ItemStack nextpage = new ItemStack(Material.ARROW);
		ItemStack backpage = nextpage.clone();
		ItemStack modei = new ItemStack(mode.get(p) == 1 ? Material.REDSTONE : Material.GLOWSTONE_DUST);
		ItemStack back = new ItemStack(Material.BARRIER);
		ItemStack create = new ItemStack(Material.BOOK_AND_QUILL);
		// Sugar marks delete mode as on and sulphur as off.
		ItemStack del = new ItemStack(delMode.get(p) ? Material.SUGAR : Material.SULPHUR);
		ItemStack currentpage = new ItemStack(Material.COMPASS);
		ItemMeta m = nextpage.getItemMeta();
		m.setDisplayName(Core.messages.get("NEXT_PAGE"));
		nextpage.setItemMeta(m);
		m = backpage.getItemMeta();
		m.setDisplayName(Core.messages.get("PREV_PAGE"));
		backpage.setItemMeta(m);
		m = modei.getItemMeta();
		m.setDisplayName(Core.messages.get("CPR_MODE")+" : \u00a76"+(mode.get(p) == 0 ? Core.messages.get("CPR_MODE0") : Core.messages.get("CPR_MODE1")));
		modei.setItemMeta(m);
		m = back.getItemMeta();
		m.setDisplayName(Core.messages.get("GOTO_CPS"));
		back.setItemMeta(m);
		m = create.getItemMeta(); 
		m.setDisplayName(Core.messages.get("CPR_CREATE"));
		create.setItemMeta(m);
		m = del.getItemMeta();
		// The section-sign colour codes show the enabled text in green and the disabled text in
		// red.
		m.setDisplayName(Core.messages.get("DEL_MODE")+" : "+(delMode.get(p) ? "\u00a7"+"a"+Core.enabled : "\u00a7"+"c"+Core.disabled));
		del.setItemMeta(m);
		m = currentpage.getItemMeta();
		// Shown one-based, so page 0 reads as 1.
		m.setDisplayName(Core.messages.get("CURRENT_PAGE")+" : "+(page.get(p)+1));
		currentpage.setItemMeta(m);
		
		// Covers list indices 9*pge to 9*pge+8, and index i goes to slot i % 9, so index 20 on
		// page 2 fills slot 2. Past the list's end get throws and the empty catch leaves the slot
		// blank, as it also does for a reward whose settings fail to parse or cast.
		for(int i = 9*pge; i < 9*(pge+1); i++){
			try {
				Reward r = rews.get(i);
				HashMap<String, Object> set = r.getSettings();
				switch(r.getType()){
				case COMMAND:
					ItemStack cmd = new ItemStack(Material.COMMAND);
					m = cmd.getItemMeta();
					m.setDisplayName("\u00a7f"+Core.messages.get("REWTYPE_COMMAND") + " : "+"\u00a7a"+set.get("COMMAND").toString());
					cmd.setItemMeta(m);
					inv.setItem(i % 9, cmd);
					break;
				// Experience and level entries share the bottle icon; the click handler tells them
				// apart by display name.
				case EXPERIENCE:
					ItemStack exp = new ItemStack(Material.EXP_BOTTLE);
					m = exp.getItemMeta();
					m.setDisplayName("\u00a7f"+Core.messages.get("REWTYPE_EXP") + " : "+"\u00a7a"+Integer.parseInt(set.get("AMOUNT")+""));
					exp.setItemMeta(m);;
					inv.setItem(i % 9, exp);
					break;
				case ITEM:
					Material type = Material.getMaterial(set.get("TYPE").toString());
					int amount = Integer.parseInt(set.get("AMOUNT")+"");
					short damage = Short.parseShort(set.get("DAMAGE")+"");
					// Each row holds an enchantment name, a level and the flag passed as
					// addEnchant's third argument; the item editor writes rows in this shape.
					Object[][] enchs = (Object[][]) set.get("ENCHANTS");
					ItemStack item = new ItemStack(type);
					m = item.getItemMeta();
					m.setDisplayName("\u00a7f"+Core.messages.get("REWTYPE_ITEM"));
					for(Object[] eInfo : enchs){
						m.addEnchant(Enchantment.getByName(eInfo[0].toString()), Integer.parseInt(eInfo[1]+""), (Boolean)eInfo[2]);
					}
					item.setItemMeta(m);
					item.setDurability(damage);
					item.setAmount(amount);
					inv.setItem(i % 9, item);
					break;
				case LEVEL:
					ItemStack lvl = new ItemStack(Material.EXP_BOTTLE);
					m = lvl.getItemMeta();
					m.setDisplayName("\u00a7f"+Core.messages.get("REWTYPE_LVL") + " : "+"\u00a7a"+Integer.parseInt(set.get("AMOUNT")+""));
					lvl.setItemMeta(m);;
					inv.setItem(i % 9, lvl);
					break;
				case VAULT:
					ItemStack vlt = new ItemStack(Material.CHEST);
					m = vlt.getItemMeta();
					m.setDisplayName("\u00a7f"+Core.messages.get("REWTYPE_VAULT") + " : "+"\u00a7a"+Integer.parseInt(set.get("MONEY")+""));
					vlt.setItemMeta(m);;
					inv.setItem(i % 9, vlt);
					break;
				default:
					break;
				}
			} catch(Exception e){
				
			}
		}
		// Arrows appear only when more than one page exists, and only toward a page that exists,
		// so on page 0 of pages 0 to 2 only the next arrow is set.
		if(max > 0){
			if(pge > 0){
				inv.setItem(9, backpage);
			} if(pge < max){
				inv.setItem(17, nextpage);
			}
		}
		inv.setItem(11, back);
		inv.setItem(12, modei);
		inv.setItem(13, currentpage);
		inv.setItem(14, create);
		inv.setItem(15, del);
		p.openInventory(inv);
	}

	@EventHandler
	public void onInvClick(InventoryClickEvent e){
		final Player p = (Player) e.getWhoClicked();
		// Any window whose title contains CPR_TITLE is this editor; the click is cancelled so it
		// moves no item.
		if(e.getInventory().getName().contains(Core.messages.get("CPR_TITLE"))){
			e.setCancelled(true);
			// Clicks in the player's own inventory below the window choose nothing.
			if(e.getRawSlot() >= e.getInventory().getSize()){return;}
			ItemStack item = e.getCurrentItem();
			if(item == null){return;}
			// Empty slots and items without meta do nothing.
			if(!item.hasItemMeta()){return;}
			ItemMeta m = item.getItemMeta();
			// Controls are told apart by checking display names in this order; anything matching
			// none of them is taken as a reward entry.
			if(m.getDisplayName().contains(Core.messages.get("GOTO_CPS"))){
				// redirect is set before each reopen or prompt in this handler.
				MainMenu.redirect.put(p, true);
				HashMap<Integer, List<Reward>> rews = rewards.get(p);
				Parkour c = MainMenu.editing.get(p);
				HashMap<PLocation, List<Reward>> cpsaf = c.getCPSafe();
				HashMap<PLocation, List<Reward>> cprew = c.getCPRew();
				List<Reward> cprewa = rews.get(0);
				List<Reward> cpsafa = rews.get(1);
				// Both lists go back under editing's key, which may be the course's matching
				// instance chosen by gui.
				cpsaf.put(editing.get(p), cpsafa);
				cprew.put(editing.get(p), cprewa);
				c.setCPSafe(cpsaf);
				c.setCPRew(cprew);
				CheckPoints.gui(p, MainMenu.editing.get(p), CheckPoints.page.get(p));
				// Cleared last, because the saving above reads rewards and editing, and the next
				// gui call must start again from the course's lists.
				clear(p);
			} else if(m.getDisplayName().contains(Core.messages.get("CPR_CREATE"))){ 
				MainMenu.redirect.put(p, true);
				// Offers the reward type items. The first callback appends a new reward of the
				// chosen type to the current list and reopens on the same page; the second reopens
				// with no change.
				Input.page(p, Core.messages.get("CPR_SELECT"), new Callable<Void>(){

					@Override
					public Void call() {
						ItemStack item = Input.option.get(p);
						Reward rew = new Reward(Reward.RewardType.getType(item));
						HashMap<Integer, List<Reward>> modes = rewards.get(p);
						List<Reward> rews = modes.get(mode.get(p));
						// Appended at the end, so the new entry may land on a later page than the
						// one reopened.
						rews.add(rew);
						modes.put(mode.get(p), rews);
						rewards.put(p, modes);
						MainMenu.redirect.put(p, true);
						gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
						return null;
					}
					
				}, Reward.RewardType.getRewardItems(), true, new Callable<Void>(){

					@Override
					public Void call() {
						MainMenu.redirect.put(p, true);
						gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
						return null;
					}
					
				});
			} else if(m.getDisplayName().contains(Core.messages.get("DEL_MODE"))){
				MainMenu.redirect.put(p, true);
				delMode.put(p, !delMode.get(p));
				gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
			} else if(m.getDisplayName().contains(Core.messages.get("NEXT_PAGE")) || m.getDisplayName().contains(Core.messages.get("PREV_PAGE"))){
				MainMenu.redirect.put(p, true);
				// Steps one page forward or back; gui clamps the result, so it cannot leave the
				// valid range.
				gui(p, MainMenu.editing.get(p), page.get(p) + (m.getDisplayName().contains(Core.messages.get("NEXT_PAGE")) ? 1 : -1), editing.get(p));
			} else if(m.getDisplayName().contains(Core.messages.get("CURRENT_PAGE"))){
				// The page indicator has no action.
				return;
			} else if(m.getDisplayName().contains(Core.messages.get("CPR_MODE"))){
				MainMenu.redirect.put(p, true);
				// The page index is kept, and gui clamps it to the other list's range.
				mode.put(p, (mode.get(p) == 0 ? 1 : 0));
				gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
			} else {
				// Only top-row entries reach here, since clicks outside the window returned early
				// and the bottom-row controls matched above. For example, slot 3 on page 1 gives
				// index 12.
				int slot = e.getSlot();
				int pge = page.get(p);
				int rew = slot+(pge*9);
				final HashMap<Integer, List<Reward>> modes = rewards.get(p);
				final List<Reward> rews = modes.get(mode.get(p));
				if(delMode.get(p)){
					// remove(int) drops by index. The reopen clamps the page if its last entry
					// went: deleting the tenth of ten entries on page 1 returns to page 0.
					rews.remove(rew);
					modes.put(mode.get(p), rews);
					rewards.put(p, modes);
					gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
				} else {
					String name = item.getItemMeta().getDisplayName();
					MainMenu.redirect.put(p, true);
					// The callbacks below change this settings map and set it back on the same
					// reward once input arrives.
					final HashMap<String, Object> set = rews.get(rew).getSettings();
					if(name != null){
						if(name.contains(Core.messages.get("REWTYPE_COMMAND"))){
							p.closeInventory();
							// The command text is typed after the window closes and is stored
							// under COMMAND.
							Input.input(p, Core.prefix+Core.messages.get("REWECMD"), new Callable<Void>(){

								@Override
								public Void call() {
									set.put("COMMAND", Input.entered.get(p));
									rews.get(rew).setSettings(set);
									modes.put(mode.get(p), rews);
									rewards.put(p, modes);
									gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
									return null;
								}
								
							});
						} else if(name.contains(Core.messages.get("REWTYPE_VAULT"))){
							// The spinners accept 0 to Integer.MAX_VALUE; gui reads the stored
							// number back through Integer.parseInt.
							Input.spinner(p, Core.messages.get("REWEVAULT"), new Callable<Void>(){
	
								@Override
								public Void call() {
									set.put("MONEY", Input.numericin.get(p));
									rews.get(rew).setSettings(set);
									modes.put(mode.get(p), rews);
									rewards.put(p, modes);
									gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
									return null;
								}
								
							}, 0, Integer.MAX_VALUE);
						} else if(name.contains(Core.messages.get("REWTYPE_EXP"))){
							// Experience and level both store AMOUNT; the experience label is
							// checked before the level label.
							Input.spinner(p, Core.messages.get("REWEEXP"), new Callable<Void>(){
	
								@Override
								public Void call() {
									set.put("AMOUNT", Input.numericin.get(p));
									rews.get(rew).setSettings(set);
									modes.put(mode.get(p), rews);
									rewards.put(p, modes);
									gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
									return null;
								}
								
							}, 0, Integer.MAX_VALUE);
						} else if(name.contains(Core.messages.get("REWTYPE_LVL"))){
							Input.spinner(p, Core.messages.get("REWELVL"), new Callable<Void>(){
	
							@Override
								public Void call() {
									set.put("AMOUNT", Input.numericin.get(p));
									rews.get(rew).setSettings(set);
									modes.put(mode.get(p), rews);
									rewards.put(p, modes);
									gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
									return null;
								}
								
							}, 0, Integer.MAX_VALUE);
						} else if(name.contains(Core.messages.get("REWTYPE_ITEM"))){
							p.closeInventory();
							// The player supplies an item, and its type, stack size, durability
							// and enchantments become the reward's settings under the keys gui
							// reads.
							Input.item(p, Core.messages.get("REWEITEM"), new Callable<Void>(){

								@Override
								public Void call() {
									ItemStack item = Input.thrown.get(p);
									Map<Enchantment, Integer> enchs = item.getEnchantments();
									// One row per enchantment, holding its name, its level and
									// false, matching the rows gui passes to addEnchant.
									Object[][] enchset = new Object[enchs.size()][3];
									int i = 0;
									for(Enchantment key : enchs.keySet()){
										enchset[i++] = new Object[] {key.getName(), item.getEnchantmentLevel(key), false};
									}
									int am = item.getAmount();
									short dam = item.getDurability();
									String typ = item.getType().toString();
									set.put("TYPE", typ);
									set.put("AMOUNT", am);
									// Both branches store an Object[][], which gui casts when
									// rendering.
									if(enchset.length > 0){
										set.put("ENCHANTS", enchset);
									} else {
										set.put("ENCHANTS", new Object[0][0]);
									}
									// Stored as a short, which gui parses back with
									// Short.parseShort.
									set.put("DAMAGE", dam);
									rews.get(rew).setSettings(set);
									modes.put(mode.get(p), rews);
									rewards.put(p, modes);
									gui(p, MainMenu.editing.get(p), page.get(p), editing.get(p));
									return null;
								}
								
							});
						}
					}
				}
			}
		}
	}
}
