/*
 * Builds and drives a chest-style editor for the checkpoints of one parkour course, with
 * per-player state held in static maps keyed by Player. gui copies the course's checkpoints once
 * into cps and draws one page of nine. onInvClick, onItemInteract and onItemDrop then change that
 * working list or the fallback flags and redraw the page. The GOTO_MAIN button writes cps back to
 * the course in MainMenu.editing and returns to the main menu. Most handlers read
 * MainMenu.editing.get(p), so the player must already have an entry there before this editor is
 * used.
 */
package org.Pelbezo.Maps.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class CheckPoints implements Listener {
	
	private static final Core core = Core.core;
	/**
	 * Course last drawn by gui, used to reopen page 0 when the placing tool is dropped.
	 */
	private static HashMap<Player, Parkour> courses = new HashMap<Player, Parkour>();
	public static HashMap<Player, Integer> page = new HashMap<Player, Integer>();
	/**
	 * Present only while the player is placing checkpoints with the tool; onItemInteract and
	 * onItemDrop check it before acting.
	 */
	private static HashMap<Player, Boolean> setting = new HashMap<Player, Boolean>();
	public static HashMap<Player, List<PLocation>> cps = new HashMap<Player, List<PLocation>>();
	/**
	 * Scheduler id of the repeating task that keeps the placing tool in the player's inventory.
	 */
	private static HashMap<Player, Integer> task = new HashMap<Player, Integer>();
	/**
	 * Where the player stood before a preview teleport; dropping the back item returns them here
	 * and clears the entry.
	 */
	private static HashMap<Player, PLocation> backs = new HashMap<Player, PLocation>();
	/**
	 * When true, clicking a checkpoint item deletes it instead of teleporting, opening rewards or
	 * toggling fallback.
	 */
	private static HashMap<Player, Boolean> delmode = new HashMap<Player, Boolean>();
	
	public static void gui(final Player p, Parkour course, int pge) {
		courses.put(p, course);
		// The list is fetched only once per player and course, so edits survive page changes until
		// GOTO_MAIN writes it back with setCPs and removes it.
		if(!cps.containsKey(p)) {
			cps.put(p, course.getCPs());
		}
		if(!delmode.containsKey(p)) {
			delmode.put(p, false);
		}
		page.put(p, pge);
		List<PLocation> cplist = cps.get(p);
		// Page indices start at 0 and pages is the last index, for example 20 checkpoints give
		// (20 - 1) / 9 = 2, so page 2 holds checkpoints 18 and 19, and 9 checkpoints give one page.
		int pages = Math.floorDiv(Math.max(cplist.size() - 1, 0),9);
		// The top row, slots 0 to 8, holds the page's checkpoints. The bottom row holds controls:
		// 9 previous, 11 tool, 12 delete mode, 14 main menu, 15 page indicator, 16 next.
		Inventory inv = Bukkit.createInventory(null, 18, Core.messages.get("CP_TITLE") + ": " + course.getName());
		ItemStack c = new ItemStack(Material.COMPASS), n = new ItemStack(Material.ARROW), b = n.clone(), s = new ItemStack(Material.BOOK_AND_QUILL),
				back = new ItemStack(Material.BARRIER), del = new ItemStack(delmode.get(p) ? Material.SUGAR : Material.SULPHUR);
		ItemMeta mc = c.getItemMeta(), mn = n.getItemMeta(), mb = b.getItemMeta(), ms = s.getItemMeta(), mback = back.getItemMeta(),
				mdel = del.getItemMeta();
		mdel.setDisplayName(Core.messages.get("DEL_MODE") + ": " + (delmode.get(p) ? ("§a" +Core.enabled) : ("§c" + Core.disabled)));
		mback.setDisplayName(Core.messages.get("GOTO_MAIN"));
		ms.setDisplayName(Core.messages.get("CP_GETTOOL"));
		mc.setDisplayName(Core.messages.get("CURRENT_PAGE") + ": " + pge);
		mn.setDisplayName(Core.messages.get("NEXT_PAGE"));
		mb.setDisplayName(Core.messages.get("PREV_PAGE"));
		del.setItemMeta(mdel);
		c.setItemMeta(mc);
		n.setItemMeta(mn);
		b.setItemMeta(mb);
		s.setItemMeta(ms);
		back.setItemMeta(mback);
		inv.setItem(15, c);
		inv.setItem(11, s);
		inv.setItem(12, del);
		inv.setItem(14, back);
		// The arrows appear only where a page exists in that direction, which keeps the page
		// arithmetic in onInvClick within range.
		if(cplist.size() > 0) {
			if(pge < pages) {
				inv.setItem(16, n);
			}
			if(pge > 0) {
				inv.setItem(9, b);
			}
		}
		// Every slot is tried; on the last page an index past the end throws from get, and the
		// empty catch leaves that slot blank.
		for(int i = 0; i < 9; i++) {
			try {
				PLocation ploc = cplist.get(i + (pge * 9));
				// A checkpoint with no fallback entry gets false here, so the get calls below
				// always find a value.
				if(!course.getCPFall().containsKey(ploc)) {	
					course.getCPFall().put(ploc, false);
				}
				ItemStack cpi = new ItemStack(course.getCPFall().get(ploc)?Material.EYE_OF_ENDER:Material.ENDER_PEARL);
				ItemMeta m = cpi.getItemMeta();
				m.setDisplayName(Core.messages.get("CP") + " " + (i + (pge * 9) + 1) + " - Fallback: " + (course.getCPFall().get(ploc) ? (Core.enabled) :(Core.disabled)));
				Location loc = ploc.getLocation();
				List<String> lore = new ArrayList<String>();
				lore.add(Core.messages.get("WORLD") + ": " + loc.getWorld().getName());
				// These coordinate lines are parsed back into a Location when the item is
				// right-clicked in onInvClick, so their format must stay in step with that
				// parsing.
				lore.add(Core.align("X: ", loc.getBlockX() + "",' ',15));
				lore.add(Core.align("Y: ", loc.getBlockY() + "",' ',15));
				lore.add(Core.align("Z: ", loc.getBlockZ() + "",' ',15));
				lore.add(Core.messages.get("CP_TP"));
				lore.add(Core.messages.get("CP_FALLBACK"));
				m.setLore(lore);
				cpi.setItemMeta(m);
				inv.setItem(i, cpi);
			}catch(Exception e) {}
		}
		p.openInventory(inv);
	}
	
	@EventHandler
	public void onItemDrop(PlayerDropItemEvent e)
	{
		final Player p = e.getPlayer();
		final ItemStack item = e.getItemDrop().getItemStack();
		if(item == null) {
			return;
		}
		// Only named items can be one of the two special items, so other drops pass through
		// untouched.
		if(item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
			if(setting.containsKey(p) || backs.containsKey(p)) {
				if(item.getItemMeta().getDisplayName().contains(Core.messages.get("CP_TP_BACK"))) {
					e.getItemDrop().remove();
					p.teleport(backs.get(p).getLocation());
					backs.remove(p);
					gui(p, MainMenu.editing.get(p), page.get(p));
				}
				else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("CP_TOOL"))) {
					Bukkit.getScheduler().cancelTask(task.get(p));
					e.getItemDrop().remove();
					setting.remove(p);
					task.remove(p);
					gui(p, courses.get(p), 0);
				}
			}
		}
	}
	
	@EventHandler
	public void onItemInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if(e.getItem() != null) {
			if(setting.containsKey(p)) {
				ItemStack item = e.getItem();
				// Each right click with the named tool appends the player's current position to
				// the working list, with fallback off. Cancelling the event stops the eye's normal
				// use.
				if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
					if(!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) {return;}
					else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("CP_TOOL"))) {
						e.setCancelled(true);
						PLocation loc = new PLocation(p.getLocation());
						cps.get(p).add(loc);
						MainMenu.editing.get(p).getCPFall().put(loc, false);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		final Player p = (Player) e.getWhoClicked();
		// The editor is recognised by its title, and every click on an item in it is cancelled so
		// no item can be taken out.
		if(e.getInventory().getName().contains(Core.messages.get("CP_TITLE"))) {
			if(e.getCurrentItem() != null) {
				e.setCancelled(true);
				if(e.getCurrentItem().hasItemMeta()) {
					ItemStack item = e.getCurrentItem();
					String name = item.getItemMeta().getDisplayName();
					// Branches are tested in order with contains, so checkpoint items, whose names
					// start with the CP text, reach only the last branch.
					if(name.contains(Core.messages.get("CP_GETTOOL"))) {
						MainMenu.redirect.put(p, true);
						p.closeInventory();
						// One message becomes several chat lines, split wherever "_n" appears.
						String[] msgs = Core.messages.get("CP_TOOL_MESSAGE").split("_n");
						for(int i = 0; i < msgs.length; i++) {
							p.sendMessage(Core.prefix + msgs[i]);
						}
						final ItemStack tool = new ItemStack(Material.EYE_OF_ENDER);
						ItemMeta meta = tool.getItemMeta();
						meta.setDisplayName(Core.messages.get("CP_TOOL"));
						tool.setItemMeta(meta);
						// A task left from an earlier request is cancelled, so one task at most refills the tool.
						if(task.containsKey(p)) Bukkit.getScheduler().cancelTask(task.get(p));
						// Every tick, give the tool back if it is no longer in the inventory
						task.put(p, Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.core, new Runnable() {
							@Override
							public void run() {
								// The task ends when its player leaves the server.
								if(!p.isOnline()) {
									Bukkit.getScheduler().cancelTask(task.remove(p));
									setting.remove(p);
									return;
								}
								PlayerInventory inv = p.getInventory();
								boolean found = false;
								// ItemStack equality includes the amount, so each amount from 0 to
								// 63 is tried as a separate probe of the inventory contents.
								for(int i = 0; i < 64; i++) {
									ItemStack t = tool.clone();
									t.setAmount(i);
									if(ArrayUtils.contains(inv.getContents(), t)) {
										found = true;
										break;
									}
								}
								if(!found) {
									inv.addItem(tool);
								}
							}
						}, 1L, 1L));
						p.getInventory().addItem(tool);
						setting.put(p, true);
					}
					else if(name.contains(Core.messages.get("GOTO_MAIN"))) {
						// Two ticks later, the working list is written to the course and the
						// course is marked unsaved. Clearing cps and courses makes the next gui
						// call fetch the list fresh from the course.
						Bukkit.getScheduler().scheduleSyncDelayedTask(core, new Runnable() {
							@Override
							public void run() {
								MainMenu.skipping.remove(p);
								MainMenu.editing.get(p).setCPs(cps.get(p));
								MainMenu.saved.put(p, false);
								cps.remove(p);
								courses.remove(p);
								MainMenu.redirect.put(p, true);
								MainMenu.gui(p, MainMenu.editing.get(p));
							}
						}, 2L);
					}
					else if(name.contains(Core.messages.get("DEL_MODE"))) {
						MainMenu.redirect.put(p, true);
						// Redrawing the same page swaps the icon between sugar and sulphur and
						// updates the label.
						delmode.put(p, !delmode.get(p));
						gui(p, MainMenu.editing.get(p), page.get(p));
					}else if(name.contains(Core.messages.get("NEXT_PAGE")) || name.contains(Core.messages.get("PREV_PAGE"))) {
						MainMenu.redirect.put(p, true);
						// Next adds one and previous subtracts one; gui only shows each arrow when
						// that page exists.
						gui(p, MainMenu.editing.get(p), page.get(p) + (name.contains(Core.messages.get("NEXT_PAGE")) ? 1 : -1));
					}else if(name.contains(Core.messages.get("CP"))) {
						int slot = e.getSlot();
						int pge = page.get(p);
						// The slot in the top row plus the page offset gives the list index, for
						// example slot 3 on page 2 gives 3 + 18 = 21, shown as checkpoint 22.
						int cp = slot + (pge * 9);
						if(delmode.get(p)) {
							List<PLocation> locs = cps.get(p);
							// The removal goes by index from the working list, and the redraw on
							// the same page shifts later checkpoints down one slot.
							locs.remove(cp);
							cps.put(p, locs);
							MainMenu.redirect.put(p, true);
							gui(p, MainMenu.editing.get(p), pge);
						}
						else {
							// A right click previews the checkpoint: the current position is
							// stored, the player is teleported, and a barrier item is given;
							// dropping it returns them.
							if(e.getAction() == InventoryAction.PICKUP_HALF) {
								MainMenu.redirect.put(p, true);
								backs.put(p, new PLocation(p.getLocation()));
								// Rebuild the checkpoint location from the item's lore lines
								List<String> lore = item.getItemMeta().getLore();
								// The world name is the text after the WORLD prefix. Each
								// coordinate is parsed after letters, colons and spaces are
								// stripped, so "X:     -12" becomes "-12". The minus sign is kept,
								// and yaw and pitch stay at zero.
								Location loc = new Location(Bukkit.getWorld(lore.get(0).substring((Core.messages.get("WORLD") + ": ").length())),
										Integer.parseInt(lore.get(1).replaceAll("[a-zA-Z: ]","")), Integer.parseInt(lore.get(2).replaceAll("[a-zA-Z: ]","")),
										Integer.parseInt(lore.get(3).replaceAll("[a-zA-Z: ]","")));
								p.teleport(loc);
								ItemStack re = new ItemStack(Material.BARRIER);
								ItemMeta meta = re.getItemMeta();
								meta.setDisplayName(Core.messages.get("CP_TP_BACK"));
								re.setItemMeta(meta);
								p.sendMessage(Core.prefix + Core.messages.get("CP_TP_MESSAGE"));
								p.getInventory().addItem(re);
								return;
							}
							else if(e.getAction() == InventoryAction.PICKUP_ALL) {
								MainMenu.redirect.put(p, true);
								// The reward lists kept are those of one checkpoint.
								if(!cps.get(p).get(cp).equals(CheckPointRewardSetup.editing.get(p))) CheckPointRewardSetup.rewards.remove(p);
									CheckPointRewardSetup.gui(p, MainMenu.editing.get(p), 0, cps.get(p).get(cp));
							}
							else if(e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
								MainMenu.redirect.put(p, true);
								Parkour course = MainMenu.editing.get(p);
								HashMap<PLocation, Boolean> fall = course.getCPFall();
								fall.put(course.getCPs().get(cp), !fall.get(course.getCPs().get(cp)));
								course.setCPFall(fall);
								gui(p, course, page.get(p));
							}
						}
					}
				}
			}
		}
	}
}
