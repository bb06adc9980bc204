/*
 * Runs a per-player chest menu for editing a parkour course's list of firework effects. gui draws
 * one page of nine effects above a row of controls, and onInvClick acts on clicks by the clicked
 * item's display name. create offers a placeholder or a custom effect through Input callbacks that
 * redraw the menu when they finish. The three static maps hold each player's working state between
 * redraws. The working list is written back to the course only through the settings button, after
 * which clearRam drops it all.
 */
package org.Pelbezo.Maps.Properties;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Input;
import org.BrateDex.Core.Resource.Parkour;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class FireworkSetup implements Listener
{
	//Storage
	private static HashMap<Player, Boolean> delmode =		new HashMap<Player,Boolean>();
	/**
	 * Zero-based page each player is viewing; set on every gui call and read to turn a clicked
	 * slot into a list index.
	 */
	static HashMap<Player, Integer> pageStorage =			new HashMap<Player, Integer>();
	/**
	 * Working list of effects per player; filled from the course only when absent, so edits
	 * survive redraws until written back.
	 */
	public static HashMap<Player,List<FireworkEffect>> editing =	new HashMap<Player,List<FireworkEffect>>();
	

	/**
	 * Asks the player to choose between a random placeholder and a custom effect; cancelling the
	 * choice reopens the menu unchanged.
	 */
	private static void create(final Player p)
	{
		ItemStack[] options = new ItemStack[2];
		
		ItemStack custom = new ItemStack(Material.REDSTONE);
		ItemMeta m = custom.getItemMeta();
		m.setDisplayName(Core.messages.get("FIREW_CUSTOM"));
		custom.setItemMeta(m);
		
		ItemStack random = new ItemStack(Material.GLOWSTONE_DUST);
		m = random.getItemMeta();
		m.setDisplayName(Core.messages.get("FIREW_RANDOM"));
		random.setItemMeta(m);
		
		options[0] = random;
		options[1] = custom;
		
		Input.page(p, Core.messages.get("FIREWT_SELECT"), new Callable<Void>(){
			@Override public Void call()
			{
				ItemStack stack = Input.option.get(p);
				
				// The options are told apart by display name, matched against the same message
				// used for the item built above.
				if(stack.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("FIREW_RANDOM")))
				{
					ItemStack fw = new ItemStack(Material.FIREWORK);
					FireworkMeta fwm = (FireworkMeta) fw.getItemMeta();

					FireworkEffect.Builder b = FireworkEffect.builder();
					
					List<FireworkEffect> m = editing.get(p);
					
					// Colour 1,1,1 marks the placeholder; gui recognises it by comparing the first
					// colour's RGB with the same value, so both places must agree.
					b.withColor(Color.fromBGR(1, 1, 1));
					// Passing the effect through the meta and then calling addAll appends this one
					// effect to the end of the working list.
					fwm.addEffect(b.build());
					
					m.addAll(fwm.getEffects());
					editing.put(p, m);
					MainMenu.redirect.put(p, true);
					gui(p, MainMenu.editing.get(p), pageStorage.get(p));
				}
				else
				{
					MainMenu.redirect.put(p, true);
					p.closeInventory();
					Input.item(p, Core.messages.get("FIREW_THROW"), new Callable<Void>(){
						@Override public Void call()
						{
							List<FireworkEffect> m = editing.get(p);
							
							// An item that is no firework is no answer: the menu reopens as it was.
							if(!(Input.thrown.get(p).getItemMeta() instanceof FireworkMeta))
							{
								gui(p, MainMenu.editing.get(p), pageStorage.get(p));
								return null;
							}
							FireworkMeta fwm = (FireworkMeta) Input.thrown.get(p).getItemMeta();
							
							// Every effect of the thrown firework is appended, so one throw can
							// add several entries.
							m.addAll(fwm.getEffects());
							editing.put(p, m);
							gui(p, MainMenu.editing.get(p), pageStorage.get(p));
							return null;
						}
					});
				}
				return null;
			}
		},options,true, new Callable<Void>(){
			@Override public Void call()
			{
				gui(p, MainMenu.editing.get(p), pageStorage.get(p));
				return null;
			}
		});
	}

	
	/**
	 * Forgets all of a player's menu state, so the next gui call reloads the effects from the
	 * course and starts with delete mode off.
	 */
	private static void clearRam(Player p)
	{
		delmode.remove(p);
		pageStorage.remove(p);
		editing.remove(p);
	}
	
	/**
	 * Draws the given page: slots 0 to 8 show effects 9*page through 9*page+8, and the second row
	 * holds the controls.
	 */
	public static void gui(Player p, Parkour course, int page) 
	{
		pageStorage.put(p, page);
		
		if(!delmode.containsKey(p)) delmode.put(p, false);
		
		if(!editing.containsKey(p)) editing.put(p, course.getFireworks());
		
		
		
		// Integer division already truncates: 20 effects give maxpages 2, that is pages 0, 1 and 2
		// holding 9, 9 and 2 effects.
		int maxpages = (int) Math.floor(editing.get(p).size()/9);
		
		Inventory inv = Bukkit.createInventory(null, 18,Core.messages.get("FIREW_TITLE") + ": " + course.getName());
		
		ItemStack del = new ItemStack(delmode.get(p) ? Material.SUGAR : Material.SULPHUR);
		ItemMeta m = del.getItemMeta();
		m.setDisplayName(Core.messages.get("DEL_MODE") + ": " + (delmode.get(p) ? "§a"+Core.enabled : "§c"+Core.disabled));
		del.setItemMeta(m);

		ItemStack back = new ItemStack(Material.BARRIER);
		m = back.getItemMeta();
		m.setDisplayName(Core.messages.get("GOTO_SETTINGS"));
		back.setItemMeta(m);

		ItemStack next = new ItemStack(Material.ARROW);
		m = next.getItemMeta();
		m.setDisplayName(Core.messages.get("NEXT_PAGE"));
		next.setItemMeta(m);
		
		ItemStack prev = new ItemStack(Material.ARROW);
		m = prev.getItemMeta();
		m.setDisplayName(Core.messages.get("PREV_PAGE"));
		prev.setItemMeta(m);
		
		ItemStack create = new ItemStack(Material.BOOK_AND_QUILL);
		m = create.getItemMeta();
		m.setDisplayName(Core.messages.get("FIREW_CREATE"));
		create.setItemMeta(m);

		ItemStack current = new ItemStack(Material.COMPASS);
		m = current.getItemMeta();
		m.setDisplayName(Core.messages.get("CURRENT_PAGE") + ": " + page);
		current.setItemMeta(m);
		
		
		List<FireworkEffect> ed = editing.get(p);
		
		
		// Example: page 2 reads indices 18 to 26 and places them in slots 0 to 8 through i % 9.
		for(int i = 9*page;i<(page+1)*9; i++){
			// Indices past the end of the list throw and are skipped, leaving the rest of the row
			// empty.
			try{
				FireworkEffect e = ed.get(i);
				
				// Only the first colour decides the icon; an effect with no colours also throws
				// IndexOutOfBoundsException and is skipped.
				ItemStack item = new ItemStack((e.getColors().get(0).asRGB() == Color.fromRGB(1, 1, 1).asRGB()) ? 
													Material.GLOWSTONE_DUST : 
													Material.FIREWORK);
				
				if(e.getColors().get(0).asRGB() == Color.fromRGB(1, 1, 1).asRGB())
				{ //is our random placeholder
					m = item.getItemMeta();
					m.setDisplayName(Core.messages.get("FIREW_RANDOM"));
					item.setItemMeta(m);
				}else{
					FireworkMeta meta = (FireworkMeta)item.getItemMeta();
					meta.addEffect(e);
					meta.setDisplayName(Core.messages.get("FIREW_CUSTOM"));
					item.setItemMeta(meta);
				}
				
				inv.setItem(i % 9, item);
			}catch(IndexOutOfBoundsException e){}	
		}
		
		// Arrows appear only when there is more than one page, and each only when a page exists in
		// its direction.
		if(maxpages>0)
		{ //dont show on page 1/1
			if(page>0) inv.setItem(9, prev);
			if(page<maxpages) inv.setItem(17, next);
		}
		
		inv.setItem(15,create);
		inv.setItem(14, del);
		inv.setItem(11, back);
		inv.setItem(12, current);

		p.openInventory(inv);
	}
	
	
	@EventHandler
	public void onInvClick(InventoryClickEvent e)
	{
		Player p = (Player) e.getWhoClicked();
		// The menu is recognised by its title, so any inventory whose name contains this message
		// is handled here.
		if(e.getInventory().getName().contains(Core.messages.get("FIREW_TITLE")))
		{
			// Cancelling keeps the icons from being taken out or moved.
			e.setCancelled(true);
			
			if(e.getCurrentItem() == null) return;
			if(e.getCurrentItem().hasItemMeta())
			{
				Parkour course = MainMenu.editing.get(p);
				String nom = e.getCurrentItem().getItemMeta().getDisplayName();
				
				if(nom == null) return;
				
				
				// Buttons are matched with contains because some names carry a suffix, such as the
				// delete-mode state; the custom test comes before the exact random test.
				if(nom.contains(Core.messages.get("NEXT_PAGE")))
				{
					MainMenu.redirect.put(p, true);
					gui(p, course, pageStorage.get(p) + 1);
				}
				else if(nom.contains(Core.messages.get("PREV_PAGE")))
				{
					MainMenu.redirect.put(p, true);
					gui(p, course, pageStorage.get(p) - 1);
				}
				else if(nom.contains(Core.messages.get("GOTO_SETTINGS"))) //Settings
				{
					MainMenu.redirect.put(p, true);
					// The working list reaches the course only here; clearRam runs after
					// Settings.gui so none of this menu's state remains.
					course.setFireworks(editing.get(p));
					Settings.gui(p, course);
					clearRam(p);
				}
				else if(nom.contains(Core.messages.get("DEL_MODE"))) //Del
				{
					MainMenu.redirect.put(p, true);
					delmode.put(p, !delmode.get(p));
					gui(p, course, pageStorage.get(p));
				} 
				else if(nom.contains(Core.messages.get("FIREW_CREATE")))
				{
					MainMenu.redirect.put(p, true);
					create(p);
				}
				else if(nom.contains(Core.messages.get("FIREW_CUSTOM")))
				{
					MainMenu.redirect.put(p, true);
					// Effects sit in slots 0 to 8, so slot 3 on page 2 maps to index 21.
					final int idx = e.getSlot() + pageStorage.get(p)*9;
					
					if(!delmode.get(p))
					{
						p.closeInventory();
						// Right-click (pick up half) previews the effect by spawning a firework at
						// the player; any other click replaces it.
						if(e.getAction() == InventoryAction.PICKUP_HALF)
						{
							ItemStack s = e.getCurrentItem();
							FireworkMeta m = (FireworkMeta) s.getItemMeta();
							FireworkEffect effect = m.getEffects().get(0);
							
							Firework entity = (Firework) p.getWorld().spawnEntity(p.getLocation(), EntityType.FIREWORK);
							FireworkMeta fmw = (FireworkMeta)entity.getFireworkMeta();
							fmw.addEffect(effect);
							entity.setFireworkMeta(fmw);
						}else{
							Input.item(p, Core.messages.get("FIREW_THROW"), new Callable<Void>(){
								@Override public Void call()
								{
									List<FireworkEffect> m = editing.get(p);
									
									// An item that is no firework is no answer: the menu reopens as it was.
									if(!(Input.thrown.get(p).getItemMeta() instanceof FireworkMeta))
									{
										gui(p, MainMenu.editing.get(p), pageStorage.get(p));
										return null;
									}
									FireworkMeta fwm = (FireworkMeta) Input.thrown.get(p).getItemMeta();
									
									// Replacing removes the old effect and appends the new ones at
									// the end, so the edited entry moves to the last position.
									m.remove(idx);
									m.addAll(fwm.getEffects());
									editing.put(p, m);
									gui(p, MainMenu.editing.get(p), pageStorage.get(p));
									return null;
								}
							});
						}
					}else{
						// Delete mode removes the effect and redraws the same page.
						List<FireworkEffect> m = editing.get(p);
						m.remove(idx);
						editing.put(p, m);
						gui(p, MainMenu.editing.get(p), pageStorage.get(p));
					}
				} else if(nom.equalsIgnoreCase(Core.messages.get("FIREW_RANDOM")))
				{ //delete in delete mode, then redraw
					// Outside delete mode a placeholder has nothing to edit, so the click only
					// redraws.
					final int idx = e.getSlot() + pageStorage.get(p)*9;
					
					if(delmode.get(p))
					{
						List<FireworkEffect> m = editing.get(p);
						m.remove(idx);
						editing.put(p, m);
					}
					MainMenu.redirect.put(p, true);
					gui(p, MainMenu.editing.get(p), pageStorage.get(p));
				}
			}
		}
	}
}
