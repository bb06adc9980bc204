/*
 * Collects one answer per player through a chat line, a dropped item or a small menu window, then
 * runs the callback stored for that player. Each request method records a callback and per-player
 * state in static maps keyed by Player. The event handlers below fill one public result map
 * (entered, numericin, decision, thrown or option) before calling it, so a callback reads its
 * answer from there. Menu titles carry one leading letter that onInvClick uses to pick the
 * handling, while current keeps the title without it. A separate cancel callback in ccb runs when
 * a window is closed or a chat answer is cancel or quit.
 */
package org.BrateDex.Core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class Input implements Listener {
	
	/**
	 * Callback run when the player's answer arrives; each new request replaces it.
	 */
	private static HashMap<Player, Callable<?>> callbacks = new HashMap<Player, Callable<?>>();
	/**
	 * True while a chat line or command is awaited as the answer; set false once one is taken, so
	 * later chat passes through.
	 */
	private static HashMap<Player, Boolean> txtinput = new HashMap<Player, Boolean>();
	private static HashMap<Player, Object> current = new HashMap<Player, Object>();
	/**
	 * Inclusive upper bound for the spinner value; minspin on the next line is the lower one.
	 */
	private static HashMap<Player, Integer> maxspin = new HashMap<Player, Integer>();
	private static HashMap<Player, Integer> minspin = new HashMap<Player, Integer>();
	/**
	 * When true, onInvClose ignores one close and resets the flag, so the close fired as a new
	 * window replaces the old one doesn't end the input.
	 */
	private static HashMap<Player, Boolean> skiponce = new HashMap<Player, Boolean>();
	private static HashMap<Player, Boolean> throwing = new HashMap<Player, Boolean>();
	/**
	 * Cancel callback per player; every path that runs it removes it first, so each one stored
	 * runs at most once.
	 */
	private static HashMap<Player, Callable<?>> ccb = new HashMap<Player, Callable<?>>();
	/**
	 * Zero-based page index for page; kept while NEXT_PAGE or PREV_PAGE reopen the window and
	 * removed when the input ends.
	 */
	private static HashMap<Player, Integer> cPage = new HashMap<Player, Integer>();
	
	/**
	 * Result maps read by callbacks: entered holds the text, numericin the spinner value, decision
	 * 1 yes, 2 no, 3 close, thrown the dropped stack, option the clicked page item.
	 */
	public static HashMap<Player, String> entered = new HashMap<Player, String>();
	public static HashMap<Player, Integer> numericin = new HashMap<Player, Integer>();
	public static HashMap<Player, Integer> decision = new HashMap<Player, Integer>();
	public static HashMap<Player, ItemStack> thrown = new HashMap<Player, ItemStack>();
	public static HashMap<Player, ItemStack> option = new HashMap<Player, ItemStack>();
	
	public static Plugin pl;
	
	public static void register(Plugin pl) {
		Input.pl = pl;
	}
	
	/**
	 * With reg true a new Input is also registered as listener; its handlers only touch static
	 * state, so registering twice would handle each event twice.
	 */
	public static void register(Plugin pl, boolean reg) {
		Input.pl = pl;
		if(reg)Bukkit.getPluginManager().registerEvents(new Input(), pl);
	}
	
	/**
	 * Shows items nine per page in the top row of an 18-slot window; the bottom row holds
	 * PREV_PAGE in slot 9, CLOSE in slot 13 and NEXT_PAGE in slot 17.
	 */
	public static void page(Player p, String title, Callable<Void> callback, ItemStack[] items, boolean cancelopt) {
		skiponce.put(p, true);
		// The page index survives between calls, so turning a page only changes cPage and calls
		// page again.
		if(!cPage.containsKey(p)) cPage.put(p, 0);
		// The title shows the page one-based: index 1 gives "[2]".
		Inventory inv = Bukkit.createInventory(null, 18, "O" + title + " [" + (cPage.get(p) + 1) + "]");
		// Items are kept so the reopenings for other pages can reuse them.
		itemStorage.put(p, items);
		// Index of the last page: 20 items give floorDiv(19, 9) = 2, so pages 0 to 2; an empty
		// array gives -1 and no arrows.
		int pages = Math.floorDiv(items.length - 1, 9);
		int page = cPage.get(p);
		// On page 2 of 20 items only items 18 and 19 exist; indexes 20 to 26 throw, are ignored
		// and leave their slots empty.
		for(int i=9*(cPage.get(p).intValue());i<9*(cPage.get(p)+1);i++) {
			try {
			ItemStack item = items[i];
			inv.setItem(i%9, item);
			}catch(IndexOutOfBoundsException e) {}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		ItemStack next = new ItemStack(Material.ARROW);
		ItemMeta meta = next.getItemMeta();
		meta.setDisplayName(Core.messages.get("NEXT_PAGE"));
		next.setItemMeta(meta);
		ItemStack back = new ItemStack(Material.ARROW);
		meta = back.getItemMeta();
		meta.setDisplayName(Core.messages.get("PREV_PAGE"));
		back.setItemMeta(meta);
		ItemStack cancel = new ItemStack(Material.BARRIER);
		meta = cancel.getItemMeta();
		meta.setDisplayName(Core.messages.get("CLOSE"));
		cancel.setItemMeta(meta);
		if(pages > 0) {
			if(page > 0)inv.setItem(9, back);
			if(page < pages)inv.setItem(17, next);
		}
		// A filled slot 13 is how onInvClick carries cancelopt over when turning pages.
		if(cancelopt)inv.setItem(13, cancel);
		current.put(p, title);
		callbacks.put(p, callback);
		p.openInventory(inv);
	}
	
	private static HashMap<Player, ItemStack[]> itemStorage = new HashMap<>();
	
	public static void page(Player p, String title, Callable<Void> callback, ItemStack[] items, boolean cancelopt, Callable<Void> ecb) {
		ccb.put(p, ecb);
		page(p, title, callback, items, cancelopt);
	}
	
	/**
	 * Yes/no window of 9 slots: with cancelopt, yes, no and close sit at slots 1, 4 and 7,
	 * otherwise yes and no at 2 and 6.
	 */
	public static void choice(Player p, String title, Callable<?> callback, boolean cancelopt) {
		skiponce.put(p, true);
		Inventory inv = Bukkit.createInventory(null, 9, "D" + title);
		ItemStack y = new ItemStack(Material.EMERALD_BLOCK);
		ItemStack n = new ItemStack(Material.REDSTONE_BLOCK);
		ItemMeta ym = y.getItemMeta();
		ItemMeta nm = n.getItemMeta();
		ym.setDisplayName(Core.messages.get("YES"));
		nm.setDisplayName(Core.messages.get("NO"));
		y.setItemMeta(ym);
		n.setItemMeta(nm);
		if(cancelopt){
			ItemStack c = new ItemStack(Material.BARRIER);
			ItemMeta cmeta = c.getItemMeta();
			cmeta.setDisplayName(Core.messages.get("CLOSE"));
			c.setItemMeta(cmeta);
			inv.setItem(1, y);
			inv.setItem(4, n);
			inv.setItem(7, c);
		}else {
			inv.setItem(2, y);
			inv.setItem(6, n);
		}
		current.put(p, title);
		callbacks.put(p, callback);
		p.openInventory(inv);
	}
	
	public static void choice(Player p, String title, Callable<?> callback, boolean cancelopt, Callable<?> ecb) {
		ccb.put(p, ecb);
		choice(p, title, callback, cancelopt);
	}
	
	/**
	 * Number picker: slots 0–3 show -100, -10, -5 and -1, slot 4 a clock with the current value
	 * and NUMENTER lore, slots 5–8 +1 to +100; only the top row of the 18 slots is used.
	 */
	public static void spinner(Player p, String title, Callable<?> callback, int min, int max) {
		Inventory inv = Bukkit.createInventory(null, 18, "N" + title);
		ItemStack w = new ItemStack(Material.WOOL);
		w.setDurability((short) 14);
		// c walks adders apart from i and skips slot 4, so the eight buttons take its eight values
		// in order.
		int c = 0;
		for(int i=0;i<9;i++) {
			if(i == 4) {
				ItemStack enter = new ItemStack(Material.WATCH);
				ItemMeta meta = enter.getItemMeta();
				meta.setDisplayName("0");
				List<String> lore = new ArrayList<String>();
				lore.add(Core.messages.get("NUMENTER"));
				meta.setLore(lore);
				enter.setItemMeta(meta);
				inv.setItem(i, enter);
			}else if(i <= 3) {
				ItemStack sub = w.clone();
				sub.setDurability((short) 14);
				ItemMeta meta = sub.getItemMeta();
				meta.setDisplayName("" + adders[c]);
				sub.setItemMeta(meta);
				inv.setItem(i, sub);
				c++;
			}else if(i >= 5) {
				ItemStack add = w.clone();
				add.setDurability((short) 5);
				ItemMeta meta = add.getItemMeta();
				meta.setDisplayName("+" + adders[c]);
				add.setItemMeta(meta);
				inv.setItem(i, add);
				c++;
			}
		}
		skiponce.put(p, true);
		p.openInventory(inv);
		// The value starts at 0 whatever min and max are; it is clamped only on a button click.
		numericin.put(p, 0);
		current.put(p, title);
		callbacks.put(p, callback);
		minspin.put(p, min);
		maxspin.put(p, max);
	}
	
	private static final int[] adders = new int[]{-100, -10, -5, -1, 1, 5, 10, 100};
	
	/**
	 * Waits for the player to drop an item; onItemThrow cancels that drop and passes its stack in
	 * thrown.
	 */
	public static void item(Player p, String msg, Callable<?> callback) {
		callbacks.put(p, callback);
		throwing.put(p, true);
		p.sendMessage(msg);
	}
	
	/**
	 * Waits for the next chat line or command; a cancel callback left over from an earlier request
	 * is cleared.
	 */
	public static void input(Player p, String msg, Callable<?> callback) {
		txtinput.put(p, true);
		callbacks.put(p, callback);
		ccb.remove(p);
		p.sendMessage(msg);
	}
	/**
	 * cancelcb must be stored after calling input, because input removes ccb for the player.
	 */
	public static void input(final Player p, final String string, final Callable<Void> callable, final Callable<Void> cancelcb) {
		p.sendMessage(Core.prefix + Core.messages.get("QUITINPUT"));
		Input.input(p, string, callable);	
		ccb.put(p, cancelcb);
	}
	
	@EventHandler
	public void onCommandPreProcess(PlayerCommandPreprocessEvent e) {
		// A command typed while text is awaited becomes the answer, leading slash included, and
		// runs the callback at once, without the cancel/quit check that chat gets.
		if(!txtinput.containsKey(e.getPlayer()))return;
		if(txtinput.get(e.getPlayer())){
			e.setCancelled(true);
			entered.put(e.getPlayer(), e.getMessage());
			txtinput.put(e.getPlayer(), false);
			// Here the cancel callback is dropped without running.
			ccb.remove(e.getPlayer());
			try {
				callbacks.get(e.getPlayer()).call();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@EventHandler
	public void onChatEvent(AsyncPlayerChatEvent e) {
		if(!txtinput.containsKey(e.getPlayer()))return;
		if(txtinput.get(e.getPlayer())){
			e.setCancelled(true);
			// Chat comes on its own thread: the answer is taken on the server thread, if still awaited.
			Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {
				@Override
				public void run() {
					if(!txtinput.get(e.getPlayer()))return;
					entered.put(e.getPlayer(), e.getMessage());
					txtinput.put(e.getPlayer(), false);
					// The cancel callback belongs to this input only.
					Callable<?> cancel = ccb.remove(e.getPlayer());
					// cancel or quit, in any case, ends the input with the cancel callback instead
					// of the main one; entered still holds the word.
					if(e.getMessage().equalsIgnoreCase("cancel") || e.getMessage().equalsIgnoreCase("quit")) {
						e.getPlayer().sendMessage(Core.prefix + Core.messages.get("CANCELED"));
						if(cancel != null)try {cancel.call();}catch(Exception e1) {e1.printStackTrace();};
						return;
					}
					try {
						callbacks.get(e.getPlayer()).call();
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}
	
	@EventHandler
	public void onItemThrow(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		// The containsKey check keeps a player who never called item from unboxing a null flag.
		if(!throwing.containsKey(p))return;
		if(throwing.get(e.getPlayer())) {
			e.setCancelled(true);
			thrown.put(p, e.getItemDrop().getItemStack());
			throwing.put(p, false);
			try {
				callbacks.get(p).call();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@EventHandler
	public void onInvClose(InventoryCloseEvent e) {
		Player p = (Player)e.getPlayer();
		if(current.containsKey(p)) {
			// skiponce consumes exactly one close, then later closes are handled again.
			if(skiponce.containsKey(p) && skiponce.get(p)) {
				skiponce.put(p, false);
				return;
			}
			// The window is closed, so the input and its cancel callback end here.
			cPage.remove(p);
			current.remove(p);
			if (ccb.containsKey(p)) {
				try {
					ccb.remove(p).call();
				}catch(Exception e1) {e1.printStackTrace();}
			}
		}
	}
	
	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		Player p = (Player)e.getWhoClicked();
		// Only a click in the window opened for current counts, not one in another window after a close.
		if(current.containsKey(p) && e.getInventory().getName().startsWith(current.get(p).toString(), 1)) { 
			Inventory inv = e.getInventory();
			// Every click in the menu is cancelled, so no item can be taken out of it.
			e.setCancelled(true);
			ItemStack item = e.getCurrentItem();
			if(item == null)return;
			if(!item.hasItemMeta())return;
			if(item.getItemMeta().getDisplayName() == null)return;
			e.setCancelled(true);
			// Outside choice windows CLOSE ends the input with the cancel callback alone; in a
			// choice window the barrier is read as decision 3 below.
			if(item.getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("CLOSE")) && !inv.getName().startsWith("D")) {
				cPage.remove(p);
				current.remove(p);
				if(ccb.containsKey(p))try {ccb.remove(p).call();}catch(Exception e1) {e1.printStackTrace();};
				return;
			}
			// The first letter of the title marks the menu type: D = choice, N = spinner, O = page
			if(inv.getName().startsWith("D")) {
				if(item.getType() == Material.EMERALD_BLOCK) {
					decision.put(p, 1);
				}else if(item.getType() == Material.BARRIER) {
					decision.put(p, 3);
				}else if(item.getType() == Material.REDSTONE_BLOCK){
					decision.put(p, 2);
				}
			}else if(inv.getName().startsWith("N")) {
				try {
				// Buttons have no lore and their names parse as numbers, "+5" included; the clock
				// is the one item with lore and confirms. Example: value 3, min 0, clicking -10
				// gives -7, clamped to 0 and shown on slot 4.
				if(item.getItemMeta().getLore() == null) {
				int add = Integer.parseInt(item.getItemMeta().getDisplayName());
				int c = numericin.get(p);
				int max = maxspin.get(p);
				int min = minspin.get(p);
				c += add;
				if(c > max) {
					c = max;
				}else if(c < min) {
					c = min;
				}
				numericin.put(p, c);
				ItemStack mid = inv.getItem(4);
				ItemMeta meta = mid.getItemMeta();
				meta.setDisplayName(c + "");
				mid.setItemMeta(meta);
				inv.setItem(4, mid);
				} else {
					// Removing current first means a later close of this window runs no cancel
					// callback.
					current.remove(p);
					callbacks.get(p).call();
				}
				}catch(Exception ex) {
					p.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
					ex.printStackTrace();
				}
				// The spinner returns here and never reaches the shared finish below.
				return;
			}else if(inv.getName().startsWith("O")) {
				if(e.getCurrentItem() != null) {
				if(e.getCurrentItem().hasItemMeta()) {
				if(e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("CLOSE"))) {
					if(!ccb.containsKey(p))return;
					try {
						cPage.remove(p);
						current.remove(p);
						ccb.remove(p).call();
						return;
					}catch(Exception e1) {
						e1.printStackTrace();
					}
				}else if(e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("NEXT_PAGE"))) {
					// The reopening goes through page, whose skiponce keeps the replaced window's
					// close from ending the input.
					cPage.put(p, cPage.get(p) + 1);
					Input.page(p, current.get(p).toString(), (Callable<Void>) callbacks.get(p), itemStorage.get(p), e.getInventory().getItem(13) != null);
					return;
	
				}else if(e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(Core.messages.get("PREV_PAGE"))) {
					cPage.put(p, cPage.get(p) - 1);
					Input.page(p, current.get(p).toString(), (Callable<Void>) callbacks.get(p), itemStorage.get(p), e.getInventory().getItem(13) != null);
					return;
				}else{
					// Any other named item in a page window is the pick.
					option.put(p, item);
				}}else option.put(p, item);
				}
			}
			// Shared finish for choice and page picks: state is cleared, the cancel callback
			// dropped unrun, then the main callback runs.
			try {
				current.remove(p);
				cPage.remove(p);
				ccb.remove(p);
				callbacks.get(p).call();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
