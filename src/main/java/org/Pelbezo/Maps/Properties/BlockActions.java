/*
 * Provides a chest-style editor in which a player picks the block type for each block action of
 * the parkour course they are editing. set fills two lookup maps from action lore text, and gui
 * builds a 27-slot inventory from the course's stored actions. Clicking an action slot closes the
 * editor and arms a wait, so the player's next dropped item replaces that slot and the editor
 * reopens from a per-player cached inventory. The get-blocks and back buttons read slots 0 to 17,
 * map each slot's lore back to its action name through db, and save the result with setBAs.
 * Per-player state lives in static maps keyed by Player, and clear wipes most of it when either
 * button is used.
 */
package org.Pelbezo.Maps.Properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Resource.Parkour;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.json.simple.JSONObject;

public class BlockActions implements Listener {
	
	public static Core core = Core.core;
	
	public static HashMap<Integer, String> bd = new HashMap<Integer, String>();
	public static HashMap<String, String> db = new HashMap<String, String>();
	
	public static HashMap<Player, ItemStack> blockSelection = new HashMap<Player, ItemStack>();
	
	/**
	 * The editor inventory for each player; gui reopens it instead of rebuilding it, and the drop
	 * handler writes the thrown block into it.
	 */
	public static HashMap<Player, Inventory> savedInvs = new HashMap<Player, Inventory>();
	
	public static HashMap<Player, Inventory> beforeInv = new HashMap<Player, Inventory>();
	
	public static HashMap<Player, Integer> editSlot = new HashMap<Player, Integer>();
	
	/**
	 * Only the presence of a key is checked: while it is present, the player's next item drop is
	 * taken as the block for editSlot.
	 */
	public static HashMap<Player, Boolean> waitForThrow = new HashMap<Player, Boolean>();
	
	// bd maps a slot index to its lore text, db maps that lore text back to the action key
	public static void set(JSONObject bds) {
		// Slot indexes follow the key order of bds, so the i-th key gets slot i; gui and
		// onInvClick read these maps, so set must run before them.
		int i = 0;
		for (Object objectL : bds.keySet()) {
			bd.put(i, bds.get(objectL).toString());
			db.put(bds.get(objectL).toString(), objectL.toString());
			i++;
		}
	}
	
	/**
	 * Removes the cached inventory and the pending edit state, so the next gui call rebuilds the
	 * editor from the course's stored actions.
	 */
	private static void clear(Player p) {
		if (savedInvs.containsKey(p)) {
			savedInvs.remove(p);
		}
		
		if (beforeInv.containsKey(p)) {
			beforeInv.remove(p);
		}
		
		if (editSlot.containsKey(p)) {
			editSlot.remove(p);
		}
		
		if (waitForThrow.containsKey(p)) {
			waitForThrow.remove(p);
		}
	}
	
	public static void gui(Player p, Parkour course) {
		// A cached inventory is reopened as is, so slots changed by throwing blocks survive until
		// the editor is saved, blocks are handed out or the main menu opens another course.
		if (savedInvs.containsKey(p)) {
			p.openInventory(savedInvs.get(p));
			return;
		}
		// onInvClick recognises the editor by checking that its title contains the message title,
		// which this title starts with.
		Inventory inv = Bukkit.createInventory(null, 27, Core.messages.get("BLOCKACTION_TITLE") + ": " + course.getName());
		HashMap<String, HashMap<String, Object>> blocks = course.getBAs();
		List<String> l;
		ItemStack stack;
		int i = 0;
		for (String item : blocks.keySet()) {
			String type = blocks.get(item).get("TYPE").toString();
			// Stationary liquids are shown as their buckets, and both save paths in onInvClick
			// turn buckets back into the stationary type.
			if (type.equals(Material.STATIONARY_WATER.toString())) {
				type = Material.WATER_BUCKET.toString();
			} else if (type.equals(Material.STATIONARY_LAVA.toString())) {
				type = Material.LAVA_BUCKET.toString();
			}
			stack = new ItemStack(Material.getMaterial(type));
			stack.setDurability(Short.parseShort(blocks.get(item).get("DAMAGE").toString()));
			ItemMeta m = stack.getItemMeta();
			l = new ArrayList<>();
			// Lore is taken from bd by slot position i, not by the action key, and each _n marker
			// starts a new lore line; the click and save code later find the action through db
			// from this lore.
			l.addAll(Arrays.asList(bd.get(i).split("_n")));
			m.setLore(l);
			// For launch the stack size holds the height, so HEIGHT 5 shows five items; a missing
			// or unparsable height falls back to 8.
			if (item.equalsIgnoreCase("launch")) {
				try {
					stack.setAmount(Integer.parseInt(blocks.get(item).get("HEIGHT").toString()));
				} catch (Exception e) {
					stack.setAmount(8); 
				}
			}
			stack.setItemMeta(m);
			inv.setItem(i, stack);
			i++;
		}
		
		ItemStack back = new ItemStack(Material.BARRIER);
		ItemMeta meta = back.getItemMeta();
		meta.setDisplayName(Core.messages.get("GOTO_MAIN"));
		back.setItemMeta(meta);
		
		ItemStack getb = new ItemStack(Material.STONE);
		meta = getb.getItemMeta();
		meta.setDisplayName(Core.messages.get("BLOCKACTION_GETBLOCKS"));
		getb.setItemMeta(meta);
		
		// Slots 21 and 23 lie outside the 0 to 17 range the save loops read, and their display
		// names stop a click on them from being treated as an action slot.
		inv.setItem(23, getb);
		
		inv.setItem(21, back);
		p.openInventory(inv);
		savedInvs.put(p, inv);
	}
	
	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		
		if (waitForThrow.containsKey(p)) {
			// Cancelling the drop and removing the dropped entity keeps the thrown item out of the
			// world.
			e.setCancelled(true);
			ItemStack item = e.getItemDrop().getItemStack();
			e.getItemDrop().remove();
			
			// Buckets are accepted only for death_block and launch; any rejected item returns
			// early with waitForThrow still set, so the next drop is tried again.
			if (item.getType() == Material.WATER_BUCKET || item.getType() == Material.LAVA_BUCKET) {
				String ba = db.get(bd.get(editSlot.get(p)));
				if (!ba.equalsIgnoreCase("death_block") && !ba.equalsIgnoreCase("launch")) {
					p.sendMessage(Core.prefix + Core.messages.get("BLOCKACTION_WATERLAVA"));
					return;
				}
			} else if (!item.getType().isBlock()) {
				p.sendMessage(Core.prefix + Core.messages.get("BLOCKACTION_INVALID"));
				return;
			}
			
			Inventory inv = savedInvs.get(p);
			int slot = editSlot.get(p);
			// Meta comes from a fresh stone item so the thrown item loses any display name, and a
			// null display name is how onInvClick recognises action slots.
			ItemMeta m = new ItemStack(Material.STONE).getItemMeta();
			List<String> l = new ArrayList<>();
			l.addAll(Arrays.asList(bd.get(slot).split("_n")));
			m.setLore(l);
			item.setItemMeta(m);
			// Launch keeps the thrown stack size as its height, with a minimum of 2, so a single
			// dropped item becomes 2; every other action holds one item.
			if (!db.get(bd.get(slot)).equalsIgnoreCase("launch")) {
				item.setAmount(1);
			} else {
				item.setAmount(item.getAmount() < 2 ? 2 : item.getAmount());
			}
			inv.setItem(slot, item);
			savedInvs.put(p, inv);
			
			waitForThrow.remove(p);
			// The inventory is still cached, so gui reopens it with the new block in place.
			gui(p, MainMenu.editing.get(p));
		}
	}
	
	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		Player p = ((Player) e.getWhoClicked());
		String name = e.getInventory().getName();
		if (!name.contains(Core.messages.get("BLOCKACTION_TITLE"))) return;
		// All clicks in the editor are cancelled, so no item can be taken out of it.
		e.setCancelled(true);
		// Only the editor's own slots are edited; clicks in the player's inventory below it do nothing.
		if (e.getRawSlot() >= e.getInventory().getSize()) return;
		if (e.getCurrentItem() != null) {
			ItemStack item = e.getCurrentItem();
			if (item.getType() == Material.AIR) {
				return;
			}
			
			// Clicking an action slot records the slot and the inventory, then closes the editor
			// to wait for a thrown block.
			if (item.getItemMeta().getDisplayName() == null) {
				editSlot.put(p, e.getSlot());
				savedInvs.put(p, e.getInventory());
				waitForThrow.put(p, true);
				MainMenu.redirect.put(p, true);
				String lore = "";
				for (String l : e.getCurrentItem().getItemMeta().getLore()) {
					lore += (l + "_n");
				}
				// Joining lore lines with _n and cutting the last two characters rebuilds the bd
				// text, so lines A and B give A_nB, which db maps to the action name.
				lore = lore.substring(0, lore.length() - 2);
				p.closeInventory();
				p.sendMessage(Core.prefix + Core.messages.get("BLOCKACTION_CLICK").replace("{action}", db.get(lore)));
				if (db.get(lore).equalsIgnoreCase("launch")) {
					// Ctrl+Q drops a whole stack, which lets the player enter a launch height
					// above one.
					p.sendMessage(Core.prefix + Core.messages.get("TNT_INFO") + " CTRL+Q");
				}
			} else if (item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("BLOCKACTION_GETBLOCKS"))) {
				MainMenu.redirect.put(p, true);
				HashMap<String, HashMap<String, Object>> actions = new HashMap<>();
				// items is indexed by slot number and sized by the course's action count.
				ItemStack[] items = new ItemStack[MainMenu.editing.get(p).getBAs().size()];
				// Each filled slot becomes an entry keyed by action name, with buckets turned back
				// into stationary liquids, DAMAGE stored as the short durability, and the stack
				// size kept as the height for launch.
				for (int i = 0; i < 18; i++) {
					ItemStack slotItem = e.getInventory().getItem(i);
					if (slotItem != null) {
						String lore = "";
						for (String l : slotItem.getItemMeta().getLore()) {
							lore += (l + "_n");
						}
						lore = lore.substring(0, lore.length() - 2);
						String action = db.get(lore);
						HashMap<String, Object> block = new HashMap<>();
						String type = slotItem.getType().toString();
						if (type.equals(Material.WATER_BUCKET.toString())) {
							type = Material.STATIONARY_WATER.toString();
						} else if (type.equals(Material.LAVA_BUCKET.toString())) {
							type = Material.STATIONARY_LAVA.toString();
						}
						
						block.put("TYPE", type);
						block.put("DAMAGE", slotItem.getDurability());
						if (action.equalsIgnoreCase("launch")) {
							block.put("HEIGHT", slotItem.getAmount());
						}
						items[i] = slotItem;
						actions.put(action, block);
					}
				}
				MainMenu.editing.get(p).setBAs(actions);
				// Each saved block is handed to the player as a single item named after its
				// action, with its lore removed.
				for (ItemStack original : items) {
					ItemStack copy = original.clone();
					ItemMeta m = original.getItemMeta();
					String lore = "";
					for (String l : copy.getItemMeta().getLore()) {
						lore += (l + "_n");
					}
					lore = lore.substring(0, lore.length() - 2);
					String action = db.get(lore);
					m.setDisplayName(action);
					m.setLore(null);
					copy.setItemMeta(m);
					copy.setAmount(1);
					p.getInventory().addItem(copy);
				}
				// The cached inventory is dropped, so the next gui call rebuilds the editor from
				// the saved course.
				clear(p);
				p.closeInventory();
			} else if (item.getItemMeta().getDisplayName().contains(Core.messages.get("GOTO_MAIN"))) {
				HashMap<String, HashMap<String, Object>> actions = new HashMap<>();
				for (int i = 0; i < 18; i++) {
					// The back button reads the cached inventory rather than the clicked one, and
					// it saves the same way but stores DAMAGE as an int.
					ItemStack slotItem = savedInvs.get(p).getItem(i);
					if (slotItem != null) {
						String lore = "";
						for (String l : slotItem.getItemMeta().getLore()) {
							lore += (l + "_n");
						}
						lore = lore.substring(0, lore.length() - 2);
						String action = db.get(lore);
						HashMap<String, Object> block = new HashMap<>();
						String type = slotItem.getType().toString();
						if (type.equals(Material.WATER_BUCKET.toString())) {
							type = "STATIONARY_WATER";
						} else if (type.equals(Material.LAVA_BUCKET.toString())) {
							type = "STATIONARY_LAVA";
						}
						block.put("TYPE", type);
						block.put("DAMAGE", (int) slotItem.getDurability());
						if (action.equalsIgnoreCase("launch")) {
							block.put("HEIGHT", slotItem.getAmount());
						}
						actions.put(action, block);
					}
				}
				Parkour course = MainMenu.editing.get(p);
				course.setBAs(actions);
				MainMenu.gui(p, MainMenu.editing.get(p));
				// State is cleared after the main menu opens, so reopening the editor starts from
				// the course's saved actions.
				clear(p);
			}
		}
	}
}
