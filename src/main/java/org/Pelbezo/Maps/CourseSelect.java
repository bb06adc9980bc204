/*
 * Shows players an 18-slot chest menu of parkour courses, with nine per page in the top row, page
 * arrows, a page indicator, a close button and, for setup or admin players, a create-course
 * button. gui builds and opens the menu and stores the player's page and selection callback. The
 * click handler reads those per-player maps, so gui must run for a player before their clicks are
 * handled. Picking a course puts its name in selected and runs the stored callback, and creating
 * one asks for a name, saves the course and reopens the menu.
 */
package org.Pelbezo.Maps;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Input;
import org.BrateDex.Core.Resource.Parkour;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CourseSelect implements Listener {
	public static Core core =Core.core;
	public static String path;
	public static File coursePath;
	/**
	 * Name of the course each player last clicked, stored just before that player's callback runs
	 * so the callback can look it up.
	 */
	public static HashMap<Player,String> selected=new HashMap<Player,String>();
	public static HashMap<Player,Callable<?>> callbacks=new HashMap<Player,Callable<?>>();
	/**
	 * Optional per-player action run by the close button; a player with no entry is allowed.
	 */
	private static HashMap<Player,Callable<?>> exitcalls=new HashMap<Player,Callable<?>>();
	public CourseSelect() {
		try {
			
			// The directory is created only when coursePath has been set, and any failure here
			// disables the whole plugin.
			if (coursePath != null) {
				if (!coursePath.exists()) {
					coursePath.mkdirs();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Bukkit.getConsoleSender().sendMessage(
					Core.prefix + " Error while enabling!");
			Bukkit.getPluginManager().disablePlugin(core);

		}
	}
	public static void setExitCallback(Player p,Callable<?> callback){
		exitcalls.put(p, callback);
	}
	private static final HashMap<Player,Integer> page=new HashMap<Player,Integer>();
	public static void gui(Player p,int page,Callable<?> callback){
		// Arrows appear only with nine or more courses. With 10 courses pages is 1, so page 0 gets
		// a next arrow and page 1 a previous arrow; with 8 courses pages is 0 and neither arrow is
		// shown.
		int pages=Math.floorDiv(Parkour.courses.size(),9);
		Inventory inv=Bukkit.createInventory(null, 18,Core.messages.get("COURSE_TITLE"));
		ItemStack next=new ItemStack(Material.ARROW);
		ItemMeta nextm=next.getItemMeta();
		ItemStack prev=next.clone();
		ItemMeta prevm=nextm.clone();
		nextm.setDisplayName(Core.messages.get("NEXT_PAGE"));
		prevm.setDisplayName(Core.messages.get("PREV_PAGE"));
		next.setItemMeta(nextm);
		prev.setItemMeta(prevm);
		if(pages>0){
		if(page<pages){
			inv.setItem(17, next);
		}
		if(page>0){
			inv.setItem(9, prev);
		}}
		ItemStack exit=new ItemStack(Material.BARRIER);
		ItemMeta meta=exit.getItemMeta();
		meta.setDisplayName(Core.messages.get("CLOSE"));
		exit.setItemMeta(meta);
		
		ItemStack cpage=new ItemStack(Material.COMPASS);
		meta=cpage.getItemMeta();
		meta.setDisplayName(Core.messages.get("CURRENT_PAGE")+": "+page);
		cpage.setItemMeta(meta);
		ItemStack ncourse=new ItemStack(Material.EYE_OF_ENDER);
		meta=ncourse.getItemMeta();
		meta.setDisplayName(Core.messages.get("COURSE_CREATE"));
		ncourse.setItemMeta(meta);
		inv.setItem(12, cpage);
		if(p.hasPermission("Parkour.Setup") || p.hasPermission("Parkour.Admin")){
			inv.setItem(13, ncourse);
		}
		inv.setItem(14, exit);
		// Fills slots 0 to 8 from list indices page*9 to page*9+8, so page 1 shows courses 9 to
		// 17. The loop stops at the first index past the end of the list.
		for (int i = (page*9); i < 9*(page+1); i++) {
			try {
			Parkour course=Parkour.courses.get(i);
			ItemStack courseItem=new ItemStack(Material.BEACON);
			ItemMeta meta1=courseItem.getItemMeta();
			meta1.setDisplayName(course.getName());
			courseItem.setItemMeta(meta1);
			inv.setItem(i%9, courseItem);
		} catch(IndexOutOfBoundsException ex){break;}catch(Exception ex){
				ex.printStackTrace();
			}}
		p.openInventory(inv);
		// Stored after opening so arrow clicks can reopen a neighbouring page with the same
		// callback.
		CourseSelect.page.put(p, page);
		callbacks.put(p, callback);
		
	}
	@EventHandler
	public void onItemInvClick(InventoryClickEvent e) {
		final Player p = (Player) e.getWhoClicked();
		// The menu is recognised only by its title, compared ignoring case. Cancelling the click
		// keeps its buttons from being taken.
		if (e.getInventory().getName().equalsIgnoreCase(Core.messages.get("COURSE_TITLE"))) {
			if (e.getCurrentItem() != null) {
				if (e.getCurrentItem().hasItemMeta()) {
					e.setCancelled(true);
					if(e.getCurrentItem().getItemMeta().getDisplayName().contains(Core.messages.get("NEXT_PAGE"))){
						// page.get(p) is unboxed here, so it needs the entry that gui stored for
						// this player.
						gui(p,page.get(p)+1,callbacks.get(p));
					}
					else if(e.getCurrentItem().getItemMeta().getDisplayName().contains(Core.messages.get("PREV_PAGE"))){
						gui(p,page.get(p)-1,callbacks.get(p));
					}
					else if(e.getCurrentItem().getType()==Material.BEACON){
						try {
						// The beacon's display name is the course name that gui set.
						selected.put(p, e.getCurrentItem().getItemMeta().getDisplayName());
						callbacks.get(p).call();}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
					else if(e.getCurrentItem().getItemMeta().getDisplayName().contains(Core.messages.get("CLOSE"))){
						try {
							exitcalls.get(p).call();
						}catch(NullPointerException npe){
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
						p.closeInventory();
					}
					else if(e.getCurrentItem().getItemMeta().getDisplayName().contains(Core.messages.get("COURSE_CREATE"))){
						// Input.input asks for the new course's name and then runs this callback
						// with the entered text in Input.entered.
						Input.input(p,Core.prefix+Core.messages.get("COURSE_CREATE_CLICK"),new Callable<Void>(){

							@Override
							public Void call() throws IOException {
								String name=Input.entered.get(p);
								// A name already in use is refused with a message. In either case
								// the menu reopens on the player's stored page.
								if(Parkour.getByName(name)==null){
									Parkour course=new Parkour(name);
									course.save();
									Parkour.courses.add(course);
								}
								else {
									p.sendMessage(Core.prefix+Core.messages.get("CREATION_ERREXISTS"));
								}
								// The reopened menu gets a fresh callback, so picking a course
								// from it opens the setup main menu for that course.
								gui(p,CourseSelect.page.get(p),new Callable<Void>(){

									@Override
									public Void call() throws Exception {
										Parkour course=Parkour.getByName(selected.get(p));
										MainMenu.redirect.put(p, true);
										MainMenu.gui(p, course);
										Core.eve.enable();
										return null;
									}
									
								});
								return null;
							}
						});
						p.closeInventory();
					}

				}
			}
		}
	}

}
