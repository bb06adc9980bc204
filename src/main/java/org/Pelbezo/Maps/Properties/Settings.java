/*
 * Builds a 36-slot chest menu for editing one course's settings and handles the player's clicks,
 * drops and interactions while they edit. gui copies the course's settings into a per-player
 * working map in values. onInvClick turns a clicked item's lore back into a setting key through
 * revd, then toggles the value, opens a numeric or page input, or starts a location pick. A pick
 * runs through locGetter, which hands out a compass, and then onItemInteract, which stores the
 * location and reopens the menu. setDesc and setLocals must run before gui, because every setting
 * item reads its description and display name from the maps they fill.
 */
package org.Pelbezo.Maps.Properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.BrateDex.Core.ConfigLoader;
import org.BrateDex.Core.Core;
import org.BrateDex.Core.Input;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.Bukkit;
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
import org.bukkit.inventory.meta.ItemMeta;
import org.json.simple.JSONObject;

public class Settings implements Listener {

    /**
     * Maps each setting key to its description text, where "_n" separates lore lines. revd is the
     * inverse, from description to key. If two keys share a description, revd keeps only one of
     * them.
     */
    private static HashMap<String, String> descs = new HashMap<>();
    private static HashMap<String, String> revd = new HashMap<>();

    /**
     * Maps each setting key to the name shown on its item and in input prompts.
     */
    private static HashMap<String, String> locals = new HashMap<>();

    /**
     * Set to true when a location pick starts. onItemInteract also needs a setkey entry, and gui
     * clears that entry, so a leftover entry here does nothing on its own.
     */
    private static HashMap<Player, Boolean> picking = new HashMap<>();

    /**
     * Where a player stood before a right-click teleport to a stored point. onItemDrop uses it to
     * send them back and then removes the entry.
     */
    private static HashMap<Player, PLocation> backs = new HashMap<>();


    /**
     * The setting key a player is currently picking a location for. It is cleared at the start of
     * every gui call, so reopening the menu cancels a pick.
     */
    private static HashMap<Player, String> setkey = new HashMap<>();

    /**
     * Each player's working copy of the settings. gui creates it on the first open from a shallow
     * clone of the course's map and reuses it on later opens, so edits survive trips into the
     * input menus. GOTO_MAIN writes it back to the course and removes it.
     */
    public static HashMap<Player, HashMap<String, Object>> values = new HashMap<>();


    /**
     * Stores each entry's value, converted with toString, under its key in descs and under the
     * value in revd.
     */
    public static void setDesc(JSONObject o) {
        for (Object os : o.keySet()) {
            descs.put(os.toString(), o.get(os).toString());
            revd.put(o.get(os).toString(), os.toString());
        }
    }

    public static void setLocals(JSONObject o) {
        for (Object key : o.keySet())
            locals.put(key.toString(), o.get(key).toString());
    }


    /**
     * Lays out the menu in rows. Booleans and reward-option strings fill slots from 0, numbers
     * fill slots from 9, locations fill slots from 18, and the fixed buttons sit at 28, 30, 32 and
     * 34. Items are placed in the map's iteration order. The working map is reused if one already
     * exists.
     */
    public static void gui(final Player p, Parkour course) {
        // Clearing the pending key ends any location pick, because onItemInteract and the
        // compass-drop check both require it.
        if (setkey.containsKey(p)) setkey.remove(p);
        Inventory inv = Bukkit.createInventory(null, 36, Core.messages.get("SETTINGS_TITLE") + ": " + course.getName());

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta meta = back.getItemMeta();
        meta.setDisplayName(Core.messages.get("GOTO_MAIN"));
        back.setItemMeta(meta);

        // The clone is built on every call but kept only when the player has no working map yet.
        HashMap<String, Object> set = (HashMap<String, Object>) course.getSettings().clone();
        if (values.get(p) != null) set = values.get(p);
        else values.put(p, set);

        int bools = 0;
        int nums = 0;
        int poss = 0;

        ItemStack[] contents = new ItemStack[36];

        // If building a key's item throws, for example when descs has no entry for the key, the
        // stack trace is printed and only that key is skipped.
        for (String key : set.keySet()) try {
            Object val = set.get(key);
            if (val instanceof Boolean) {
                Boolean v = (Boolean) val;
                ItemStack item = new ItemStack(v ? Material.SLIME_BALL : Material.INK_SACK);
                // Data value 1 on the ink sack selects the variant used for the disabled state.
                if (!v) item.setDurability((short) 1);
                meta = item.getItemMeta();
                meta.setDisplayName(v ? "§f" + locals.get(key) + " : §a" + Core.enabled : "§f" + locals.get(key) + " : §c" + Core.disabled);
                List<String> lore = new ArrayList<>();
                lore.addAll(Arrays.asList(descs.get(key).split("_n")));
                meta.setLore(lore);
                item.setItemMeta(meta);
                contents[bools++] = item;
            } else if (val instanceof Number) {
                Number v = (Number) val;
                ItemStack item = new ItemStack(Material.SNOW_BALL);
                meta = item.getItemMeta();
                // For every key except Y-LIMIT, a value of zero or less shows as disabled, so
                // COSTS 0 reads "disabled". For Y-LIMIT the condition needs both v <= 0 and v > 0,
                // so it is never true and Y-LIMIT 0 shows as "§a0".
                meta.setDisplayName("§f" + locals.get(key) + " : " + (v.intValue() <= 0 && (!(key.equalsIgnoreCase("Y-LIMIT")) || v.intValue() > 0) ? "§c" + Core.disabled : "§a" + v.intValue()));
                List<String> lore = new ArrayList<>();
                lore.addAll(Arrays.asList(descs.get(key).split("_n")));
                meta.setLore(lore);
                item.setItemMeta(meta);
                contents[nums++ + 9] = item;
            } else if (val instanceof String) {
                String v = (String) val;
                // Strings starting with "O" name a reward option: "Ofoo" looks up "foo" in
                // ConfigLoader.rewardOpts. The item is cloned so that renaming it leaves the
                // shared option item unchanged. Strings without the prefix, and "O" strings whose
                // key does not contain "REWARD", get no item.
                if (v.startsWith("O")) {
                    if (!key.contains("REWARD")) continue;
                    ItemStack item = ConfigLoader.rewardOpts.get(v.substring(1)).clone();
                    meta = item.getItemMeta();
                    meta.setDisplayName("§f" + locals.get(key) + " : " + meta.getDisplayName());
                    List<String> lore = new ArrayList<>();
                    lore.addAll(Arrays.asList(descs.get(key).split("_n")));
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                    contents[bools++] = item;
                }
            } else if (ArrayUtils.contains(new String[]{"SPAWN", "FINISH", "AREA-P1", "AREA-P2"}, key)) {
                PLocation loc = (PLocation) val;
                ItemStack item = new ItemStack(Material.EYE_OF_ENDER);
                meta = item.getItemMeta();
                meta.setDisplayName(locals.get(key) + " : " + (loc == null ? "§c" + Core.messages.get("SETTINGS_NOTSET") : "§a" + loc.getLocString()));
                List<String> lore = new ArrayList<>();
                lore.addAll(Arrays.asList(descs.get(key).split("_n")));
                meta.setLore(lore);
                item.setItemMeta(meta);
                contents[poss++ + 18] = item;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ItemStack reward = new ItemStack(Material.EXP_BOTTLE);
        meta = reward.getItemMeta();
        meta.setDisplayName(Core.messages.get("REWARDS"));
        reward.setItemMeta(meta);

        ItemStack fw = new ItemStack(Material.FIREWORK);
        meta = fw.getItemMeta();
        meta.setDisplayName(Core.messages.get("FIREWORKS"));
        fw.setItemMeta(meta);

        ItemStack skull = new ItemStack(Material.SKULL_ITEM);
        skull.setDurability((short) 3);
        meta = skull.getItemMeta();
        meta.setDisplayName(Core.messages.get("SKULLWALL"));
        skull.setItemMeta(meta);

        contents[28] = back;
        contents[30] = skull;
        contents[32] = fw;
        contents[34] = reward;

        // A failure while placing one slot is swallowed so that the remaining slots are still
        // filled.
        for (int i = 0; i < contents.length; i++) try {
            inv.setItem(i, contents[i]);
        } catch (Exception ex) {
        }

        p.openInventory(inv);
    }


    /**
     * Starts a location action for one setting. A right-click (PICKUP_HALF) teleports the player
     * to the stored point and gives them a barrier item; dropping an item whose name contains "Go
     * back" later returns them through onItemDrop. Any other click gives a compass labelled with
     * point and records the key for onItemInteract. The right-click path needs a non-null stored
     * point; every caller checks this or handles the right-click before calling.
     */
    private static void locGetter(Player p, InventoryClickEvent e, String point, HashMap<String, Object> set, String key) {
        MainMenu.redirect.put(p, true);
        p.closeInventory();
        if (e.getAction() == InventoryAction.PICKUP_HALF) {
            ItemStack re = new ItemStack(Material.BARRIER);
            ItemMeta meta = re.getItemMeta();
            meta.setDisplayName(Core.messages.get("SETTINGS_TPBACK"));
            re.setItemMeta(meta);
            p.sendMessage(Core.prefix + Core.messages.get("SETTING_TP"));
            p.getInventory().addItem(re);
            // The return location is saved before the teleport, so backs holds where the player
            // stood.
            backs.put(p, new PLocation(p.getLocation()));
            p.teleport(((PLocation) set.get(key)).getLocation());
            return;
        }
        ItemStack fin = new ItemStack(Material.COMPASS);
        ItemMeta m1 = fin.getItemMeta();
        m1.setDisplayName(Core.messages.get("SET") + " " + point);
        fin.setItemMeta(m1);
        picking.put(p, true);
        setkey.put(p, key);
        p.getInventory().addItem(fin);
    }


    // The compass that locGetter hands out, named "SET point".
    private static boolean isPick(ItemStack i) {
        return i.getType() == Material.COMPASS && i.hasItemMeta() && String.valueOf(i.getItemMeta().getDisplayName()).startsWith(Core.messages.get("SET") + " ");
    }

    @EventHandler
    public void onInvClick(InventoryClickEvent e) {
        final Player p = (Player) e.getWhoClicked();
        // The menu is recognised by its title. Every click in it is cancelled so that no item can
        // be taken out.
        if (e.getInventory().getName().contains(Core.messages.get("SETTINGS_TITLE"))) {
            e.setCancelled(true);
            if (e.getCurrentItem() != null && e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName()) {
                ItemStack item = e.getCurrentItem();
                String name = item.getItemMeta().getDisplayName();
                final HashMap<String, Object> set = values.get(p);
                // Fixed buttons are matched by display name; any other item is treated as a
                // setting.
                if (name.contains(Core.messages.get("GOTO_MAIN"))) {
                    MainMenu.redirect.put(p, true);
                    // The working map is written back before the main menu opens and then dropped,
                    // so the next gui call starts from a fresh clone of the course's saved
                    // settings.
                    MainMenu.editing.get(p).setSettings(values.get(p));
                    MainMenu.gui(p, MainMenu.editing.get(p));
                    values.remove(p);
                } else if (name.equalsIgnoreCase(Core.messages.get("REWARDS"))) {
                    MainMenu.redirect.put(p, true);
                    RewardSetup.gui(p, MainMenu.editing.get(p), 0);
                } else if (name.equalsIgnoreCase(Core.messages.get("FIREWORKS"))) {
                    MainMenu.redirect.put(p, true);
                    FireworkSetup.gui(p, MainMenu.editing.get(p), 0);
                } else if (name.equalsIgnoreCase(Core.messages.get("SKULLWALL"))) {
                    MainMenu.redirect.put(p, true);
                    SkullwallSetup.edit(p);
                } else {
                    // Clicks with no working set open, or on an item without lore, are ignored.
                    if (!values.containsKey(p) || !item.getItemMeta().hasLore()) return;
                    String lore = "";
                    // Rebuilds the description by joining the lore lines with "_n", reversing the
                    // split in gui; the substring then cuts the trailing "_n". For example, lore
                    // ["a","b"] gives "a_nb". String.split drops trailing empty parts, so a
                    // description ending in "_n" never matches again.
                    for (String l : item.getItemMeta().getLore()) lore += l + "_n";
                    lore = lore.substring(0, lore.length() - 2);
                    final String key;
                    // The key is recovered from the clicked item's description text through revd,
                    // so a click works only if the lore round-trips exactly to a value given to
                    // setDesc. A click whose lore matches no description is ignored.
                    if (!revd.containsKey(lore)) return;
                    switch (key = revd.get(lore)) {
                        case "TPBACKONFINISH":
                            // Boolean toggles flip the stored value and redraw the menu at once.
                            set.put("TPBACKONFINISH", !(Boolean) set.get("TPBACKONFINISH"));
                            MainMenu.redirect.put(p, true);
                            gui(p, MainMenu.editing.get(p));
                            break;
                        case "MAX_TRYS":
                            MainMenu.redirect.put(p, true);
                            // The spinner calls back with the chosen number in Input.numericin.
                            // The callback stores it under the key captured in this switch and
                            // reopens the menu. The range here is 0 to Integer.MAX_VALUE.
                            Input.spinner(p, Core.messages.get("SET") + locals.get("MAX_TRYS"), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    int y = Input.numericin.get(p);
                                    set.put(key, y);
                                    gui(p, MainMenu.editing.get(p));
                                    return null;
                                }
                            }, 0, Integer.MAX_VALUE);
                            break;
                        case "REWARD_SELECTION":
                            MainMenu.redirect.put(p, true);
                            // The option page opens two ticks later through the scheduler instead
                            // of directly inside this click handler.
                            Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {

                                @Override
                                public void run() {
                                    Input.page(p, locals.get("REWARD_SELECTION"), new Callable<Void>() {
                                        @Override
                                        public Void call() {
                                            ItemStack select = Input.option.get(p);
                                            String val = "O";
                                            // The chosen item is mapped back to its option name,
                                            // and the "O" prefix is added so that gui decodes it
                                            // again by stripping that first character.
                                            val += ConfigLoader.revRewards.get(select);
                                            set.put("REWARD_SELECTION", val);
                                            MainMenu.redirect.put(p, true);
                                            gui(p, MainMenu.editing.get(p));
                                            return null;
                                        }
                                    }, ConfigLoader.getOpts(), false);
                                }
                            }, 2L);
                            break;
                        case "RESPAWN_ITEM":
                            set.put("RESPAWN_ITEM", !(Boolean) set.get("RESPAWN_ITEM"));
                            MainMenu.redirect.put(p, true);
                            gui(p, MainMenu.editing.get(p));
                            break;
                        case "LEAVE_ITEM":
                            set.put("LEAVE_ITEM", !(Boolean) set.get("LEAVE_ITEM"));
                            MainMenu.redirect.put(p, true);
                            gui(p, MainMenu.editing.get(p));
                            break;
                        case "FORCE":
                            MainMenu.redirect.put(p, true);
                            Input.spinner(p, Core.messages.get("SET") + locals.get("FORCE"), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    int y = Input.numericin.get(p);
                                    set.put("FORCE", y);
                                    gui(p, MainMenu.editing.get(p));
                                    return null;
                                }
                            }, 0, Integer.MAX_VALUE);
                            break;
                        case "COSTS":
                            MainMenu.redirect.put(p, true);
                            Input.spinner(p, Core.messages.get("SET") + locals.get("COSTS"), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    int y = Input.numericin.get(p);
                                    set.put("COSTS", y);
                                    gui(p, MainMenu.editing.get(p));
                                    return null;
                                }
                            }, 0, Integer.MAX_VALUE);
                            break;
                        case "SPAWN":
                            // Right-click on a set spawn or finish teleports there (locGetter).
                            // These points can only be re-placed, not cleared.
                            if (e.getAction() == InventoryAction.PICKUP_HALF && set.get(key) == null) return;
                            locGetter(p, e, "Spawnpoint", set, revd.get(lore));
                            break;
                        case "FINISH":
                            if (e.getAction() == InventoryAction.PICKUP_HALF && set.get(key) == null) return;
                            locGetter(p, e, "Finishpoint", set, revd.get(lore));
                            break;
                        case "HITEM":
                            set.put("HITEM", !(Boolean) set.get("HITEM"));
                            MainMenu.redirect.put(p, true);
                            gui(p, MainMenu.editing.get(p));
                            break;
                        case "SSPEED":
                            MainMenu.redirect.put(p, true);
                            Input.spinner(p, Core.messages.get("SET") + locals.get("SSPEED"), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    int y = Input.numericin.get(p);
                                    set.put("SSPEED", y);
                                    gui(p, MainMenu.editing.get(p));
                                    return null;
                                }
                            }, 0, 200);
                            break;
                        case "Y-LIMIT":
                            MainMenu.redirect.put(p, true);
                            Input.spinner(p, Core.messages.get("SET") + locals.get("Y-LIMIT"), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    int y = Input.numericin.get(p);
                                    set.put("Y-LIMIT", y);
                                    gui(p, MainMenu.editing.get(p));
                                    return null;
                                }
                            }, 0, Integer.MAX_VALUE);
                            break;
                        case "SRATE":
                            MainMenu.redirect.put(p, true);
                            Input.spinner(p, Core.messages.get("SET") + locals.get("SRATE"), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    int y = Input.numericin.get(p);
                                    set.put("SRATE", y);
                                    gui(p, MainMenu.editing.get(p));
                                    return null;
                                }
                            }, 1, 4);
                            break;
                        case "AREA-P1":
                            // Unlike spawn and finish, an area corner can be cleared.
                            // Right-clicking sets it to null, which gui shows as not set, and
                            // reopens the menu without starting a pick.
                            if (e.getAction() == InventoryAction.PICKUP_HALF) {
                                set.put("AREA-P1", null);
                                gui(p, MainMenu.editing.get(p));
                                return;
                            }
                            locGetter(p, e, "Position 1 of Area", set, revd.get(lore));
                            break;
                        case "AREA-P2":
                            if (e.getAction() == InventoryAction.PICKUP_HALF) {
                                set.put("AREA-P2", null);
                                gui(p, MainMenu.editing.get(p));
                                return;
                            }
                            locGetter(p, e, "Position 2 of Area", set, revd.get(lore));
                            break;
                        case "TPBACKDELAY":
                            MainMenu.redirect.put(p, true);
                            Input.spinner(p, Core.messages.get("SET") + locals.get("TPBACKDELAY"), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    int y = Input.numericin.get(p);
                                    set.put("TPBACKDELAY", y);
                                    gui(p, MainMenu.editing.get(p));
                                    return null;
                                }
                            }, 0, Integer.MAX_VALUE);
                            break;
                    }
                }
            }
        }
    }

    @EventHandler
    public void onItemDrop(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        // Dropping the pick's compass removes the drop and reopens the menu, which cancels the pick.
        if (setkey.containsKey(p) && isPick(e.getItemDrop().getItemStack())) {
            e.getItemDrop().remove();
            gui(p, MainMenu.editing.get(p));
        }
        if (backs.containsKey(p)) {
            // Only an item named with "Go back" is removed and triggers the return teleport.
            if (e.getItemDrop().getItemStack() == null) return;
            if (!e.getItemDrop().getItemStack().hasItemMeta()) return;
            if (!e.getItemDrop().getItemStack().getItemMeta().getDisplayName().contains("Go back")) return;
            e.getItemDrop().remove();
            // The player is teleported back before the entry is removed, and gui then reopens the
            // menu they left.
            p.teleport(backs.get(p).getLocation());
            backs.remove(p);
            gui(p, MainMenu.editing.get(p));
        }
    }

    @EventHandler
    public void onItemInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // The event is cancelled only for a valid pick compass, so the compass itself never acts
        // on the clicked block.
        if (picking.containsKey(p)) {
            if (e.getItem() == null) return;
            if (!isPick(e.getItem()) || !setkey.containsKey(p)) return;
            e.setCancelled(true);
            // A left-click on a block stores that block's location for area corners. For SPAWN and
            // FINISH this click is ignored and the compass is kept. Any other action stores the
            // player's own position.
            if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
                if (setkey.get(p).equals("FINISH") || setkey.get(p).equals("SPAWN")) return;
                HashMap<String, Object> set = values.get(p);
                set.put(setkey.get(p), new PLocation(e.getClickedBlock().getLocation()));
                values.put(p, set);
            } else {
                HashMap<String, Object> set = values.get(p);
                set.put(setkey.get(p), new PLocation(p.getLocation()));
                values.put(p, set);
            }
            // Reopening the menu clears setkey and ends the pick. The compass is then removed from
            // the inventory, including any matching stacks.
            gui(p, MainMenu.editing.get(p));
            p.getInventory().remove(e.getItem());
        }
    }
}
