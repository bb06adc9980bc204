/*
 * Builds the main setup chest menu for one parkour course and routes its button clicks to
 * sub-menus and to saving, testing, renaming, export and deletion. Static maps keyed by player
 * hold the shared state. editing is the course each player has open, and gui refuses a course that
 * another player holds there. saved tracks unsaved changes, and redirect marks the next close of
 * this menu as a move to another screen rather than leaving. Menus are recognised by a title
 * containing the MAINMENU_TITLE message and buttons by their display names, so gui and onInvClick
 * must use the same message keys. Several actions that open a new screen or prompt run one tick
 * later through the scheduler.
 */
package org.Pelbezo.Maps.Setup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Input;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Utils;
import org.BrateDex.Handlers.SignEvent;
import org.Pelbezo.Maps.CourseSelect;
import org.Pelbezo.Maps.Exporter;
import org.Pelbezo.Maps.Properties.BlockActions;
import org.Pelbezo.Maps.Properties.CheckPointRewardSetup;
import org.Pelbezo.Maps.Properties.CheckPoints;
import org.Pelbezo.Maps.Properties.FireworkSetup;
import org.Pelbezo.Maps.Properties.RewardSetup;
import org.Pelbezo.Maps.Properties.Settings;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MainMenu extends Thread implements Listener, Runnable{

	public static Core core = Core.core;
	
	public static HashMap<Player, Parkour> editing = new HashMap<Player, Parkour>();
	public static HashMap<Player, Boolean> skipping = new HashMap<Player, Boolean>();
	/**
	 * Set to true only when gui first sees the player and kept across reopens, so an existing
	 * false survives a return to the menu.
	 */
	public static HashMap<Player, Boolean> saved = new HashMap<Player, Boolean>();
	/**
	 * Lore lines keyed by button display name; gui reads it for the block-actions and settings
	 * buttons, so it must be filled before gui runs.
	 */
	public static HashMap<String, List<String>> lores = null;
	
	/**
	 * Set to true before an action that leaves this menu for another screen, so onInvClose keeps
	 * the course; gui resets it to false.
	 */
	public static HashMap<Player, Boolean> redirect = new HashMap<Player, Boolean>();
	
	/**
	 * Course whose unsaved sub-menu working copies the player keeps; gui drops them for another course.
	 */
	private static HashMap<Player, Parkour> held = new HashMap<Player, Parkour>();
	
	public static void save(Player p){
		Parkour course = editing.get(p);
		course.save();
	}
	
	public static void gui(Player p, Parkour parkour){
		// Looks up whoever already has this course open: the same player reopening it passes,
		// while anyone else gets IN_EDIT and no menu opens.
		Player testplr = Utils.<Player, Parkour>getKeyByVal(editing, parkour);
		if(testplr != null && testplr != p){
			p.sendMessage(Core.prefix + Core.messages.get("IN_EDIT"));
			return;
		}
		
		// The 27 slots form three rows. The title is MAINMENU_TITLE plus the course name, and the
		// close and click handlers match it with contains.
		Inventory inv = Bukkit.createInventory(null, 27, Core.messages.get("MAINMENU_TITLE") + ": " + parkour.getName());
		
		//Block Actions
		ItemStack blockActions = new ItemStack(Material.COMMAND);
		ItemMeta smeta = blockActions.getItemMeta();
		smeta.setDisplayName(Core.messages.get("MAINMENU_BLOCKACTIONS"));
		smeta.setLore(lores.get(smeta.getDisplayName()));
		blockActions.setItemMeta(smeta);
		
		//Settings
		ItemStack settings = new ItemStack(Material.REDSTONE_COMPARATOR);
		smeta = settings.getItemMeta();
		smeta.setDisplayName(Core.messages.get("MAINMENU_SETTINGS"));
		smeta.setLore(lores.get(smeta.getDisplayName()));
		settings.setItemMeta(smeta);
		
		//GotoSelection
		ItemStack back = new ItemStack(Material.EYE_OF_ENDER);
		ItemMeta backmeta = back.getItemMeta();
		backmeta.setDisplayName(Core.messages.get("GOTOSELECTION"));
		back.setItemMeta(backmeta);
		
		//CheckPoints
		ItemStack cp = new ItemStack(Material.ENDER_PEARL);
		ItemMeta cpmeta = cp.getItemMeta();
		cpmeta.setDisplayName(Core.messages.get("MAINMENU_CHECKPOINTS"));
		cp.setItemMeta(cpmeta);
		
		//Save
		ItemStack save = new ItemStack(Material.BOOK_AND_QUILL);
		smeta = save.getItemMeta();
		smeta.setDisplayName(Core.messages.get("MAINMENU_SAVE"));
		save.setItemMeta(smeta);
		
		//Delete
		ItemStack delete = new ItemStack(Material.BLAZE_POWDER);
		smeta = delete.getItemMeta();
		smeta.setDisplayName(Core.messages.get("MAINMENU_DELETE"));
		delete.setItemMeta(smeta);
		
		// Test
		ItemStack test = new ItemStack(Material.REDSTONE_TORCH_ON);
		smeta = test.getItemMeta();
		smeta.setDisplayName(Core.messages.get("MAINMENU_TEST"));
		test.setItemMeta(smeta);
		
 		// Rename
		ItemStack rename = new ItemStack(Material.NAME_TAG);
		smeta = rename.getItemMeta();
		smeta.setDisplayName(Core.messages.get("MAINMENU_RENAME"));
		rename.setItemMeta(smeta);
		
		// Reset Stats
		ItemStack reset = new ItemStack(Material.EMPTY_MAP);
		smeta = reset.getItemMeta();
		smeta.setDisplayName(Core.messages.get("MAINMENU_RESETSTATS"));
		reset.setItemMeta(smeta);
		
		//Export
		ItemStack export = new ItemStack(Material.BREWING_STAND_ITEM);
		smeta = export.getItemMeta();
		smeta.setDisplayName(Core.messages.get("EXPORT"));
		export.setItemMeta(smeta);
		
		//STATUS
		ItemStack tested = new ItemStack(parkour.tested ? Material.GLOWSTONE_DUST : Material.SULPHUR);
		smeta = tested.getItemMeta();
		smeta.setDisplayName(Core.messages.get("MAINMENU_PARKOURSTATE") + ": " + (parkour.tested ? "§a" + Core.messages.get("STATUS_ITEM_OK") : "§c" + Core.messages.get("STATUS_ITEM_NEEDTEST")));
		tested.setItemMeta(smeta);
		
		// Top row: block actions, settings and checkpoints in slots 0 to 2, test at 4, save at 6,
		// back at 7, delete at 8. Second row: reset at 10, status at 13, rename at 16, export at
		// 17.
		inv.setItem(0, blockActions);
		inv.setItem(2, cp);
		inv.setItem(1, settings);
		
		inv.setItem(10, reset);
		
		inv.setItem(4, test);
		inv.setItem(13, tested);
		
		inv.setItem(6, save);
		
		inv.setItem(7, back);
		inv.setItem(8, delete);
		
		inv.setItem(16, rename);
		inv.setItem(17, export);
		
		// The working copies stay while the player comes back to the same course.
		if(held.put(p, parkour) != parkour){
			BlockActions.savedInvs.remove(p);
			CheckPoints.cps.remove(p);
			Settings.values.remove(p);
			RewardSetup.editing.remove(p);
			FireworkSetup.editing.remove(p);
			CheckPointRewardSetup.rewards.remove(p);
		}
		// redirect is reset only after openInventory, so a close event fired for the screen being
		// replaced still sees the value the caller set.
		p.openInventory(inv);
		redirect.put(p, false);
		editing.put(p, parkour);
		
		if(!saved.containsKey(p)){
			saved.put(p, true);
		}
	}
	
	@EventHandler
	public void onInvClose(InventoryCloseEvent e){
		// Closing this menu itself, not a move to another screen, releases the course.
		if(e.getInventory().getName().contains(Core.messages.get("MAINMENU_TITLE")) && !redirect.get(e.getPlayer())){
			editing.remove(e.getPlayer());
		}
	}
	
	@EventHandler
	public void onInvClick(InventoryClickEvent e){
		
		Player p = (Player) e.getWhoClicked();
		
		if(e.getCurrentItem() == null){
			return;
		}
		
		if(!e.getInventory().getName().contains(Core.messages.get("MAINMENU_TITLE"))){
			return;
		}
		
		if(!e.getCurrentItem().hasItemMeta()){
			return;
		}
		
		// Every click on a menu item is cancelled so that buttons cannot be taken out of the menu.
		e.setCancelled(true);
		ItemStack item = e.getCurrentItem();
		
		// Buttons are told apart by display name, ignoring case; settings and delete use contains
		// instead of equality.
		if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("GOTOSELECTION"))){
			
			// With nothing unsaved, the course is released at once and the course list opens;
			// picking a course there reopens this menu for it with a fresh saved flag.
			if(saved.get(p)){
				editing.remove(p);
				CourseSelect.gui(p, 0, new Callable<Void>() { // Courseselect GUI
					
					@Override
					public Void call() {
						try {
							redirect.put(p, true);
							saved.remove(p);
							gui(p, Parkour.getByName(CourseSelect.selected.get(p))); // Open the main menu again
						}catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}
				});
				return;
			}
			
			// With unsaved changes, the save prompt opens one tick later, outside this click
			// event.
			Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable(){
				public void run(){
			
					redirect.put(p, true);
					
					if(!saved.get(p)){
						Input.choice(p, Core.messages.get("SAVE_CHANGE"), new Callable<Void>(){
							
							@Override
							public Void call(){
								// Decision 3 reopens this menu for the same course, and 1 saves
								// first. Any other value leaves without saving. Both leaving paths
								// drop the course and the saved flag and rerun the setup command.
								int d = Input.decision.get(p);
								if(d == 3){
									redirect.put(p, true);
									gui(p, editing.get(p)); //Open MainMenu with same course
								}else{
									if(d == 1/*yes*/){
										editing.get(p).save();
										saved.put(p, true);
									}
									editing.remove(p);
									saved.remove(p);
									p.performCommand("course setup"); // redirect to selection
								}
								return null;
							}
						}, true);
						return;
					}
					
					CourseSelect.gui(p, 0, new Callable<Void>(){
					
						@Override
						public Void call(){
							try{
								redirect.put(p, true);
								gui(p, Parkour.getByName(CourseSelect.selected.get(p))); //Open the main menu again
							}catch(Exception e){
								e.printStackTrace();
							}
							return null;
						}	
					});
				}
			}, 1L);
		}else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("MAINMENU_BLOCKACTIONS"))){
			redirect.put(p, true);
			BlockActions.gui(p, editing.get(p));
		}else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("MAINMENU_CHECKPOINTS"))){
			redirect.put(p, true);
			CheckPoints.gui(p, editing.get(p), 0);
		}else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("MAINMENU_SAVE"))){
			editing.get(p).save();
			saved.put(p, true);
			Core.eve.enable();
		}else if(item.getItemMeta().getDisplayName().contains(Core.messages.get("MAINMENU_SETTINGS"))){
			
			redirect.put(p, true);
			Settings.gui(p, editing.get(p));
		}else if(item.getItemMeta().getDisplayName().contains(Core.messages.get("MAINMENU_DELETE"))){
			
			final Parkour course = editing.get(p);
			Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable(){
				public void run(){
				
					redirect.put(p, true);
					
					// The prompt shows the name without ".course", so "spawn.course" is asked as
					// "spawn?". Decision 2 reopens the menu, 1 deletes, and any other answer does
					// nothing more.
					Input.choice(p, Core.messages.get("DELETE") + " " + course.getName().replace(".course", "") + "?", new Callable<Void>(){
						
						@Override
						public Void call(){
							int d = Input.decision.get(p);
							if(d == 2){
								redirect.put(p, true);
								gui(p, editing.get(p)); // Open the main menu with the same course
							}else if(d == 1){
								try{
									// If the course is no longer in the list, indexOf gives -1 and
									// remove throws; the catch only prints the trace.
									Parkour.courses.remove(Parkour.courses.indexOf(course)); // remove the course
									p.sendMessage(Core.prefix + Core.messages.get("DELETE_SUCCESS"));
									editing.remove(p);
									p.performCommand("course setup"); // redirect to selection
									Core.eve.enable();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							return null;
						}
					}, false);
				}
			}, 1L);
		}else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("MAINMENU_TEST"))){
			// redirect is set before closing so that the close keeps the course in editing during
			// the test run.
			redirect.put(p, true);
			p.closeInventory();
			editing.get(p).test(p);
			
		}else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("MAINMENU_RENAME"))){
			redirect.put(p, true);
			p.closeInventory();
			Input.input(p, Core.prefix + Core.messages.get("COURSE_CREATE_CLICK"),
				new Callable<Void>(){
					
					@Override
					public Void call(){
						// Renames the course object, then reopens the menu by looking the course
						// up under its new name.
						String newname = Input.entered.get(p);
						Parkour c = editing.get(p);
						String oldname = c.getName();
						c.rename(newname);
						try{
							editing.remove(p);
							gui(p, Parkour.getByName(newname)); // Open MainMenu with new course name
							SignEvent.oldnew.put(oldname, newname); // Map the old names to new ones
							Core.eve.enable(); 
						}catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}
			});
		}else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("MAINMENU_RESETSTATS"))){
			// Replaces holders and the time list with empty collections and saves at once; the
			// menu stays open and redirect is left as it was.
			Parkour c = editing.get(p);
			c.holders = new HashMap<>();
			c.timeList = new ArrayList<>();
			c.save();
		}else if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("EXPORT"))){
			redirect.put(p, true);
			final Parkour c = editing.get(p);
			// The course is saved before export so that the export matches its current state; the
			// export runs on the next tick, and the menu reopens whatever the result.
			c.save();
			p.closeInventory();
			p.sendMessage(Core.prefix + Core.messages.get("WAIT"));
			
			Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable(){
				
				public void run(){
					if(Exporter.export(c, p)){
						p.sendMessage(Core.prefix + Core.messages.get("EXPORT_SUCCESS"));
					}else{
						p.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
					}
					gui(p, editing.get(p)); //Open MainMenu with same course
				}
				
			});
		}
	}
}
