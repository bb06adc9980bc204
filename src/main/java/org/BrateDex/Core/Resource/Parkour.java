/*
 * Models one parkour course and the players running it, and is written to and read from ".course"
 * files with Java serialization. Instance fields hold the course itself: settings, ordered
 * checkpoints, per-checkpoint reward and fallback maps, block actions, fireworks and the best-time
 * board. Static maps keyed by Player hold each runner's session: join fills them with the player's
 * saved state, reset and getCPReward read them while the player runs, and leave restores the
 * player from them. join must come before the other three for the same player, since they read
 * entries only join creates. check upgrades a course loaded from an older file and can write it
 * back.
 */
package org.BrateDex.Core.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Utils;
import org.BrateDex.Handlers.ParkourHandler;
import org.BrateDex.Handlers.ParkourThread;
import org.Pelbezo.Maps.CourseSelect;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Only instance fields go into the serialized file; the static per-player maps stay in memory.
 */
public class Parkour implements Serializable, Listener {
  private static final long serialVersionUID = 1L;
  public static Core core = Core.core;
  /**
   * Potion effects the player had on joining, given back by leave after the course effects are
   * cleared.
   */
  private static HashMap<Player, Collection<PotionEffect>> effects = new HashMap<>();
  private static HashMap<Player, Location> backLocs = new HashMap<>();
  private static HashMap<Player, ItemStack[]> backArmor = new HashMap<>();
  public static HashMap<Player, ItemStack[]> backCont = new HashMap<>();
  /**
   * Index into cps of the last checkpoint reached; join sets -1, which makes reset send the player
   * to SPAWN.
   */
  public static HashMap<Player, Integer> currentCp = new HashMap<>();
  public static HashMap<Player, Parkour> playing = new HashMap<>();
  /**
   * Scheduler task id of the player's ParkourThread, which leave cancels.
   */
  public static HashMap<Player, Integer> ids = new HashMap<>();
  public static HashMap<Player, GameMode> gamemode = new HashMap<>();
  public static HashMap<Player, Boolean> isFlying = new HashMap<>();
  /**
   * Loaded courses; getByName searches it by exact name, and save swaps in the instance that has
   * the same name.
   */
  public static List<Parkour> courses = new ArrayList<>();
  /**
   * When true, join refuses a course that is neither tested nor in a test run.
   */
  public static boolean needsTest = false;
  /**
   * Finish time in milliseconds mapped to the player's name, with timeList holding the same times.
   * Two players with equal times share one key, so the later name replaces the earlier one.
   */
  public HashMap<Long, String> holders;
  public List<Long> timeList;
  public boolean testing = false;
  /**
   * Settings per block action name; check turns a stored Short DAMAGE into an Integer and drops a
   * FINISH entry.
   */
  private HashMap<String, HashMap<String, Object>> blockActions;
  /**
   * Holds SPAWN, FINISH, AREA-P1 and AREA-P2 (null until set), COSTS, the item toggles and other
   * defaults. SPAWN holds a PLocation.
   */
  private HashMap<String, Object> settings;
  private List<PLocation> cps;
  private List<Reward> rewards;
  /**
   * These three maps are keyed by checkpoint location; check re-keys them to the objects held in
   * cps.
   */
  private HashMap<PLocation, List<Reward>> cpRewards;
  private HashMap<PLocation, List<Reward>> safeRewards;
  private HashMap<PLocation, Boolean> cpFallback;
  public boolean tested = false;
  public String name = "";
  /**
   * Each firework is kept as a plain map of booleans, RGB integers and a type name; setFireworks
   * and getFireworks convert between that and FireworkEffect.
   */
  private List<HashMap<String, Object>> fwmetas;
  /**
   * Players in a test run; leave removes the player and clears testing.
   */
  private static HashMap<Player, Parkour> tester = new HashMap<>();
  private SkullWall swsettings;
  public boolean isImported = false;

  /**
   * Finds the reward list whose key has the same getLocString text as the player's current
   * checkpoint, so a different PLocation object at the same place still matches. Returns null when
   * none matches. The player must have a checkpoint index of 0 or more; -1 is not a valid index
   * into cps.
   */
  public List<Reward> getCPReward(Player p) {
    PLocation cp = this.cps.get(currentCp.get(p).intValue());
    for (PLocation key : this.cpRewards.keySet()) {
      if (key.getLocString().equals(cp.getLocString())) {
        return this.cpRewards.get(key);
      }
    }
    return null;
  }

  // Brings data of older course files up to the current format, optionally saving afterwards
  public void check(boolean save) throws FileNotFoundException, IOException {
    // A course with no fallback data gets true for every checkpoint, both when the map is absent
    // and when it is empty.
    if (this.cpFallback == null) {
      this.cpFallback = new HashMap<>();
      for (PLocation loc : this.cps) {
        this.cpFallback.put(loc, true);
      }
    } else if (this.cpFallback.size() <= 0) {
      for (PLocation loc : this.cps) {
        this.cpFallback.put(loc, true);
      }
    }
    if (this.swsettings == null) {
      this.swsettings = new SkullWall();
    }
    // Only keys missing from the stored settings are copied from the defaults, so values already
    // set stay as they are.
    for (String key : Defaults.getDefSettings().keySet()) {
      if (!this.settings.containsKey(key)) {
        this.settings.put(key, Defaults.getDefSettings().get(key));
      }
    }
    // FINISH now lives in settings rather than in block actions.
    if (this.blockActions.containsKey("FINISH")) {
      this.blockActions.remove("FINISH");
    }
    if (!this.settings.containsKey("FINISH")) {
      this.settings.put("FINISH", null);
    }
    if (!this.settings.containsKey("SPAWN")) {
      this.settings.put("SPAWN", null);
    }
    if (this.fwmetas == null) {
      this.fwmetas = new ArrayList<>();
    }
    if (this.safeRewards == null) {
      this.safeRewards = new HashMap<>();
      for (PLocation cp : this.cps) {
        this.safeRewards.put(cp, new ArrayList<>());
      }
    }
    if (this.cpRewards == null) {
      this.cpRewards = new HashMap<>();
      for (PLocation cp : this.cps) {
        this.cpRewards.put(cp, new ArrayList<>());
      }
    }
    if (this.cpFallback == null) {
      this.cpFallback = new HashMap<>();
      for (PLocation cp : this.cps) {
        this.cpFallback.put(cp, false);
      }
    }
    // For each checkpoint, finds the entries in the three maps whose location text matches it
    // (ignoring case for the reward maps, exact for fallback). They are moved under the very
    // object in cps, but only when all three are found. The removal pass below tests
    // cps.contains(key), so entries keyed by other objects could otherwise be dropped.
    if (this.cps != null) {
      for (PLocation loc : this.cps) {
        PLocation keysaf = null;
        PLocation keyrew = null;
        PLocation keyset = null;
        for (PLocation key : this.safeRewards.keySet()) {
          if (key.getLocString().equalsIgnoreCase(loc.getLocString())) {
            keysaf = key;
            break;
          }
        }
        for (PLocation key : this.cpRewards.keySet()) {
          if (key.getLocString().equalsIgnoreCase(loc.getLocString())) {
            keyrew = key;
            break;
          }
        }
        for (PLocation key : this.cpFallback.keySet()) {
          if (key.getLocString().equals(loc.getLocString())) {
            keyset = key;
            break;
          }
        }
        if ((keysaf != null) && (keyrew != null) && (keyset != null)) {
          List<Reward> cpsaf = this.safeRewards.get(keysaf);
          List<Reward> cprew = this.cpRewards.get(keyrew);
          Boolean fallback = this.cpFallback.get(keyset);
          this.safeRewards.remove(keysaf);
          this.cpRewards.remove(keyrew);
          this.cpFallback.remove(keyset);
          this.safeRewards.put(loc, cpsaf);
          this.cpRewards.put(loc, cprew);
          this.cpFallback.put(loc, fallback);
          // In item rewards, the first column of each ENCHANTS row is rewritten from an
          // Enchantment object to its name; a row {enchantment, a, b} becomes {name, a, b}. A
          // NullPointerException, such as from a missing list or ENCHANTS entry, ends the rewrite
          // for that list without error.
          try {
            for (Reward rew : cprew) {
              if (rew.getSettings() == null)
                rew.setSettings(rew.getType().getSettings());
              if (rew.getType() == Reward.RewardType.ITEM) {
                HashMap<String, Object> set = rew.getSettings();
                Object[][] enchs = (Object[][]) set.get("ENCHANTS");
                Object[][] enchnew = new Object[enchs.length][3];
                for (int i = 0; i < enchs.length; i++) {
                  enchnew[i] = new Object[] { enchs[i][0] instanceof Enchantment ? ((Enchantment) enchs[i][0]).getName() : enchs[i][0], enchs[i][1], enchs[i][2] };
                }
                set.put("ENCHANTS", enchnew);
              }
            }
          } catch (NullPointerException e) {
          }
          try {
            for (Reward rew : cpsaf) {
              if (rew.getSettings() == null)
                rew.setSettings(rew.getType().getSettings());
              if (rew.getType() == Reward.RewardType.ITEM) {
                HashMap<String, Object> set = rew.getSettings();
                Object[][] enchs = (Object[][]) set.get("ENCHANTS");
                Object[][] enchnew = new Object[enchs.length][3];
                for (int i = 0; i < enchs.length; i++) {
                  enchnew[i] = new Object[] { enchs[i][0] instanceof Enchantment ? ((Enchantment) enchs[i][0]).getName() : enchs[i][0], enchs[i][1], enchs[i][2] };
                }
                set.put("ENCHANTS", enchnew);
              }
            }
          } catch (NullPointerException e) {
          }
        }
      }
    } else {
      this.cps = new ArrayList<>();
    }
    // Collects keys from all three maps that are not checkpoints. A key can be added more than
    // once, so each removal first checks containsKey.
    List<PLocation> toRemove = new ArrayList<>();
    for (PLocation key : this.safeRewards.keySet()) {
      if (!this.cps.contains(key)) {
        toRemove.add(key);
      }
    }
    for (PLocation key : this.cpRewards.keySet()) {
      if (!this.cps.contains(key)) {
        toRemove.add(key);
      }
    }
    for (PLocation key : this.cpFallback.keySet()) {
      if (!this.cps.contains(key)) {
        toRemove.add(key);
      }
    }
    for (PLocation rem : toRemove) {
      if (this.safeRewards.containsKey(rem)) {
        this.safeRewards.remove(rem);
      }
      if (this.cpRewards.containsKey(rem)) {
        this.cpRewards.remove(rem);
      }
      if (this.cpFallback.containsKey(rem)) {
        this.cpFallback.remove(rem);
      }
    }
    // The old WITHDRAWAL key is renamed COSTS with the same value, so WITHDRAWAL 50 becomes COSTS
    // 50.
    if (this.settings.containsKey("WITHDRAWAL")) {
      int c = (Integer) this.settings.get("WITHDRAWAL");
      this.settings.remove("WITHDRAWAL");
      this.settings.put("COSTS", c);
    }
    // Any course reward enchantment name that Enchantment.getByName does not know is replaced, in
    // place, by the name of ARROW_INFINITE.
    for (Reward rew : this.rewards) {
      if (rew.getSettings() == null)
        rew.setSettings(rew.getType().getSettings());
      if (rew.getType() == Reward.RewardType.ITEM) {
        HashMap<String, Object> set = rew.getSettings();
        Object[][] enchs = (Object[][]) set.get("ENCHANTS");
        for (int i = 0; i < enchs.length; i++) {
          Object[] eInfo = enchs[i];
          if (Enchantment.getByName(eInfo[0].toString()) == null) {
            eInfo[0] = Enchantment.ARROW_INFINITE.getName();
          }
        }
        set.put("ENCHANTS", enchs);
        rew.setSettings(set);
      }
    }
    for (String action : this.blockActions.keySet()) {
      HashMap<String, Object> set = this.blockActions.get(action);
      // Converts a stored Short to an Integer with the same value, so Short 3 becomes Integer 3.
      if (set.get("DAMAGE") instanceof Short) {
        set.put("DAMAGE", ((Short) set.get("DAMAGE")).intValue());
      }
    }
    // Writes this course to coursePath/<name>.course, then save() puts this instance into courses.
    if (save) {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(CourseSelect.coursePath.getAbsolutePath() + File.separator + this.name + ".course")));
      out.writeObject(this);
      out.close();
      save();
    }
  }

  /**
   * Settings start from the defaults with SPAWN, FINISH and both area corners unset; there are no
   * checkpoints to fall back to and the skull wall has no signs yet.
   */
  public Parkour(String name)
  {
    this.name = name;
    // check later fills any default keys that a stored course lacks.
    this.blockActions = Defaults.getDefBlocks();
    this.cps = new ArrayList<>();
    this.settings = Defaults.getDefSettings();
    this.rewards = new ArrayList<>();
    this.settings.put("SPAWN", null);
    this.settings.put("FINISH", null);
    this.settings.put("AREA-P1", null);
    this.settings.put("AREA-P2", null);
    this.tested = false;
    this.holders = new HashMap<>();
    this.timeList = new ArrayList<>();
    this.cpRewards = new HashMap<>();
    this.safeRewards = new HashMap<>();
    this.fwmetas = new ArrayList<>();
    this.cpFallback = new HashMap<>();
    this.swsettings = new SkullWall();
  }

  /**
   * The player must have joined: the task id, saved location, armor, contents, game mode, flight
   * flag and effects are all read from maps filled by join. The ticking task is cancelled before
   * anything is restored.
   */
  public void leave(Player p) {
    Bukkit.getScheduler().cancelTask(ids.get(p).intValue());
    playing.remove(p);
    // The ParkourGhosts team is created by join, so it exists here.
    Team t = score.getTeam("ParkourGhosts");
    t.removeEntry(p.getName());
    // Course effects are cleared before the saved ones are added back, so the two sets do not mix.
    for (PotionEffect e : p.getActivePotionEffects()) {
      p.removePotionEffect(e.getType());
    }
    p.teleport(backLocs.get(p));
    p.getInventory().setArmorContents(backArmor.get(p));
    p.getInventory().setContents(backCont.get(p));
    p.setGameMode(gamemode.get(p));
    p.setFlying(isFlying.get(p).booleanValue());
    p.setFallDistance(0.0F);
    for (PotionEffect e : effects.get(p)) {
      p.addPotionEffect(e);
    }
    // A time is recorded only while the plugin is not disabling, the player did not quit, and both
    // a join and a finish timestamp exist. Test runs never enter the board.
    if ((!Core.disabling) && (!quitted.containsKey(p))) {
      if ((ParkourHandler.finished.containsKey(p)) && (ParkourHandler.joined.containsKey(p))) {
        if (!this.testing) {
          Long start = ParkourHandler.joined.get(p);
          Long end = ParkourHandler.finished.get(p);
          Long time = end - start;
          // tsave is the key that Utils.getKeyByVal returns for the player's name in holders. A
          // new time wins when none is stored or it is no slower, so a tie replaces the old entry.
          // The old time is removed from both collections first.
          Long tsave = Utils.getKeyByVal(this.holders, p.getName());
          if ((tsave == null) || (tsave >= time)) {
            p.sendMessage(Core.prefix + Core.messages.get("END_TIMEBET"));
            try {
              this.timeList.remove(tsave);
              this.holders.remove(tsave);
            } catch (Exception e) {}
            this.timeList.add(time);
            this.holders.put(time, p.getName());
            // Splits milliseconds into hours, minutes, seconds and a four-digit millisecond part.
            // For example, 3723045 gives 3723 s, 62 min and 1 h, then 45 ms, 3 s and 2 min, shown
            // as 1:2:3::0045. Hours are not wrapped.
            long secs = time / 1000L;
            long minutes = secs / 60L;
            long hours = minutes / 60L;
            time = time % 1000L;
            secs %= 60L;
            minutes %= 60L;
            String timet = String.valueOf(time);
            int zeros = 4 - timet.length();
            timet = new String(new char[zeros]).replace('\000', '0') + timet;
            p.sendMessage(Core.prefix + Core.messages.get("END_TIMECURRENT") + ": \u00A7c" + hours + "\u00A7f:\u00A7c" + minutes + "\u00A7f:\u00A7c" + secs + "\u00A7f::\u00A7c" + timet + "\u00A7f");
          } else {
            p.sendMessage(Core.prefix + Core.messages.get("END_TIMENOTBET"));
            long secs = tsave / 1000L;
            long minutes = secs / 60L;
            long hours = minutes / 60L;
            tsave = tsave % 1000L;
            secs %= 60L;
            minutes %= 60L;
            String timet = String.valueOf(tsave);
            int zeros = 4 - timet.length();
            timet = new String(new char[zeros]).replace('\000', '0') + timet;
            p.sendMessage(Core.prefix + Core.messages.get("END_TIMEBEST") + ": \u00A7c" + hours + "\u00A7f:\u00A7c" + minutes + "\u00A7f:\u00A7c" + secs + "\u00A7f::\u00A7c" + timet + "\u00A7f");
            secs = time / 1000L;
            minutes = secs / 60L;
            hours = minutes / 60L;
            time = time % 1000L;
            secs %= 60L;
            minutes %= 60L;
            timet = String.valueOf(time);
            zeros = 4 - timet.length();
            timet = new String(new char[zeros]).replace('\000', '0') + timet;
            p.sendMessage(Core.prefix + Core.messages.get("END_TIMECURRENT") + ": \u00A7c" + hours + "\u00A7f:\u00A7c" + minutes + "\u00A7f:\u00A7c" + secs + "\u00A7f::\u00A7c" + timet + "\u00A7f");
          }
        }
      }
    }
    // A tester goes back to the course's main menu, after the finish as after leaving.
    if ((this.testing) && (!Core.disabling)) {
      MainMenu.gui(p, this);
    }
    // join always creates this list, so it exists for any player who joined.
    List<Player> plrs = players.get(this);
    plrs.remove(p);
    // Players hidden by the hide item are shown again, both ways.
    for (Player pl : plrs) {
      p.showPlayer(pl);
      pl.showPlayer(p);
    }
    players.put(this, plrs);
    if (tester.containsKey(p)) {
      tester.remove(p);
      this.testing = false;
    }
  }

  /**
   * Fall distance is cleared before the teleport so the fall so far is not counted after landing.
   */
  public void reset(Player p) {
    int ccp = currentCp.get(p).intValue();
    p.setFallDistance(0.0F);
    if (ccp == -1)
      ((PLocation)this.settings.get("SPAWN")).teleportTo(p);
    else
      this.cps.get(ccp).teleportTo(p);
  }
  /**
   * Players marked here skip time recording in leave; join clears the mark.
   */
  public static HashMap<Player, Boolean> quitted = new HashMap<>();
  /**
   * Main scoreboard that holds the ParkourGhosts team for runners.
   */
  public static Scoreboard score = Bukkit.getScoreboardManager().getMainScoreboard();
  /**
   * Current runners per course; leave uses it to show players to each other again.
   */
  public static HashMap<Parkour, List<Player>> players = new HashMap<>();

  public void join(Player p) {
    PLocation spawn = (PLocation)this.settings.get("SPAWN");
    // Without a SPAWN the player only gets a message and nothing is saved or changed.
    if (spawn == null) {
      p.sendMessage(Core.prefix + Core.messages.get("JOIN_NOTSETUP"));
    }
    else if ((this.tested) || (this.testing) || (!needsTest)) {
      playing.put(p, this);
      quitted.remove(p);
      ParkourHandler.finished.remove(p);
      // COSTS must be an Integer. A positive cost is charged through the console command "eco take
      // <player> <cost>", so COSTS 50 runs "eco take Name 50".
      if ((Integer)this.settings.get("COSTS") > 0) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "eco take " + p.getName() + " " + this.settings.get("COSTS"));
      }
      // The hide state starts at 1, matching the HIDE1 label put on the hide item below.
      ParkourHandler.hider.put(p, 1);
      List<Player> plrs = players.get(this);
      if (plrs == null) {
        plrs = new ArrayList<>();
      }
      plrs.add(p);
      players.put(this, plrs);
      Team t = score.getTeam("ParkourGhosts");
      if (t == null) {
        t = score.registerNewTeam("ParkourGhosts");
      }
      t.addEntry(p.getName());
      PlayerInventory inv = p.getInventory();
      // The player's location, armor, inventory, effects, flight and game mode are saved before
      // any of them is changed. The inventory clear and effect removal below would otherwise lose
      // them.
      backLocs.put(p, p.getLocation());
      backArmor.put(p, inv.getArmorContents());
      backCont.put(p, inv.getContents());
      currentCp.put(p, -1);
      effects.put(p, p.getActivePotionEffects());
      isFlying.put(p, p.isFlying());
      gamemode.put(p, p.getGameMode());
      p.setFlying(false);
      p.setGameMode(GameMode.SURVIVAL);
      p.setWalkSpeed(ParkourHandler.normSpeed);
      for (PotionEffect e : p.getActivePotionEffects()) {
        p.removePotionEffect(e.getType());
      }
      inv.clear();
      // Leave, respawn and hide items go in hotbar slots 1, 7 and 4, each only when its setting is
      // true.
      if ((Boolean)this.settings.get("LEAVE_ITEM")) {
        ItemStack exit = new ItemStack(Material.INK_SACK);
        exit.setDurability((short)1);
        ItemMeta m = exit.getItemMeta();
        m.setDisplayName(Core.messages.get("LEAVE"));
        exit.setItemMeta(m);
        inv.setItem(1, exit);
      }
      if ((Boolean)this.settings.get("RESPAWN_ITEM")) {
        ItemStack rspw = new ItemStack(Material.ARROW);
        ItemMeta m = rspw.getItemMeta();
        m.setDisplayName(Core.messages.get("RESET"));
        rspw.setItemMeta(m);
        inv.setItem(7, rspw);
      }
      if ((Boolean)this.settings.get("HITEM")) {
        ItemStack hitem = new ItemStack(Material.INK_SACK);
        hitem.setDurability((short)7);
        ItemMeta m = hitem.getItemMeta();
        m.setDisplayName(Core.messages.get("HIDE_NAME").replaceAll("\\{mode\\}", Core.messages.get("HIDE1")));
        hitem.setItemMeta(m);
        inv.setItem(4, hitem);
      }
      spawn.teleportTo(p);
      // ParkourThread runs every tick from one tick after joining; its id is kept so leave can
      // stop it.
      ids.put(p, Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.core, new ParkourThread(p), 1L, 1L));
      // Join time in milliseconds; leave subtracts it from the finish time to get the run time.
      ParkourHandler.joined.put(p, Calendar.getInstance().getTimeInMillis());
    } else {
      p.sendMessage(Core.prefix + Core.messages.get("JOIN_NEEDSTEST"));
    }
  }

  public void test(Player p) {
    // testing must be set before join(), so that an untested course lets the tester in. join()
    // refuses only a course without spawn, and a refused test leaves the course as it was.
    if (this.settings.get("SPAWN") != null) {
      this.testing = true;
      tester.put(p, this);
    }
    join(p);
  }

  /**
   * Builds the top-ten board. timeList is sorted ascending in place and the holder is looked up by
   * time. Ranks 1 to 3 get gold, gray and dark red, and every later rank white. Times use the same
   * h:m:s::ms format as leave.
   */
  public String getLeader()
  {
    StringBuilder b = new StringBuilder();
    if (this.timeList.size() <= 0) {
      b.append(Core.prefix + Core.messages.get("STATS_NOONE"));
      return b.toString();
    }
    Collections.sort(this.timeList);
    String t = Core.prefix + " ===== " + Core.messages.get("STATS_TITLE") + " : " + this.name + " =====";
    b.append(t).append("\n");
    ChatColor[] cols = { ChatColor.GOLD, ChatColor.GRAY, ChatColor.DARK_RED, ChatColor.WHITE };
    for (int i = 0; (i < 10) && (i < this.timeList.size()); i++) {
      Long time = this.timeList.get(i);
      String holder = this.holders.get(time);
      long secs = time / 1000L;
      long minutes = secs / 60L;
      long hours = minutes / 60L;
      minutes %= 60L;
      secs %= 60L;
      time = time % 1000L;
      String timet = String.valueOf(time);
      int zeros = 4 - timet.length();
      timet = new String(new char[zeros]).replace('\000', '0') + timet;
      ChatColor col = cols[(i > 3 ? 3 : i)];
      b.append(col + " # " + (i + 1) + " \u00A7b-> " + holder + " \u00A7f: \u00A7c" + hours + "\u00A7f:\u00A7c" + minutes + "\u00A7f:\u00A7c" + secs + "\u00A7f::\u00A7c" + timet + "\u00A7f").append("\n");
    }
    // The footer is made of '=' characters, three fewer than the title's length after removing
    // each § plus the letters after it.
    b.append(new String(new char[t.replaceAll("\u00A7\\p{L}+", "").length() - 3]).replace('\000', '='));
    return b.toString();
  }

  public List<Reward> getRew() {
    return this.rewards;
  }
  public void setRew(List<Reward> r) {
    this.rewards = r;
  }
  public String getName() {
    return this.name;
  }

  /**
   * Deletes the file under the old name and takes the course out of courses, then re-adds it under
   * the new name without writing a new file. If the course is not in the list, indexOf gives -1
   * and remove throws. The exception is printed, but the rename still goes ahead.
   */
  public void rename(String name) {
    File old = new File(getPath());
    try {
      courses.remove(courses.indexOf(this));
      old.delete();
    } catch (Exception e) { e.printStackTrace(); }
    this.name = name;
    courses.add(this);
  }

  /**
   * Built from CourseSelect.path, while check(true) writes under CourseSelect.coursePath.
   */
  public String getPath() {
    return CourseSelect.path + File.separator + getName() + ".course";
  }
  public HashMap<String, HashMap<String, Object>> getBAs() {
    return this.blockActions;
  }
  public void setBAs(HashMap<String, HashMap<String, Object>> ba) {
    this.blockActions = ba;
  }

  /**
   * Replaces the first course with the same name by this instance; the loop breaks right after
   * changing the list. If a ConcurrentModificationException is thrown, the editing player is asked
   * to retry.
   */
  public void save() {
    try {
      for (Parkour c : courses) {
        if (c.name.equals(this.name)) {
          courses.remove(courses.indexOf(c));
          courses.add(this);
          break;
        }
      }
    } catch (ConcurrentModificationException ex) {
      Utils.getKeyByVal(MainMenu.editing, this).sendMessage(Core.prefix + Core.messages.get("RETRY"));
    }
    Core.eve.enable();
  }

  /**
   * Exact, case-sensitive match; the first match wins, and null is returned when none matches.
   */
  public static Parkour getByName(String name) {
    for (Parkour c : courses) {
      if (c.name.equals(name)) {
        return c;
      }
    }
    return null;
  }

  public HashMap<PLocation, List<Reward>> getCPSafe() {
    return this.safeRewards;
  }

  public HashMap<PLocation, List<Reward>> getCPRew() {
    return this.cpRewards;
  }

  public List<PLocation> getCPs() {
    return this.cps;
  }

  public void setCPs(List<PLocation> locs) {
    this.cps = locs;
  }

  public HashMap<String, Object> getSettings() {
    return this.settings;
  }

  public void setSettings(HashMap<String, Object> settings) {
    this.settings = settings;
  }

  /**
   * Compares the two courses' toString texts, ignoring case.
   */
  public static boolean compare(Parkour c1, Parkour c2) {
    return c1.toString().equalsIgnoreCase(c2.toString());
  }
  public void setCPSafe(HashMap<PLocation, List<Reward>> cpsaf) {
    this.safeRewards = cpsaf;
  }
  public void setCPRew(HashMap<PLocation, List<Reward>> cprew) {
    this.cpRewards = cprew;
  }
  public HashMap<PLocation, Boolean> getCPFall() {
    return this.cpFallback;
  }
  public void setCPFall(HashMap<PLocation, Boolean> set) {
    this.cpFallback = set;
  }
  public SkullWall getSkullWall() {
    return this.swsettings;
  }
  public void setSkullWall(SkullWall sw) {
    this.swsettings = sw;
  }

  /**
   * Rebuilds each effect from a map in the form setFireworks writes: flicker and trail booleans,
   * lists of RGB integers for colors and fade colors, and the type's enum name.
   */
  @SuppressWarnings("unchecked")
  public List<FireworkEffect> getFireworks() {
    List<FireworkEffect> r = new ArrayList<>();
    for (HashMap<String, Object> fwmeta : this.fwmetas) {
      FireworkEffect.Builder b = FireworkEffect.builder();
      b.flicker((Boolean)fwmeta.get("flicker"));
      b.trail((Boolean)fwmeta.get("trail"));
      for (Integer rgb : (List<Integer>)fwmeta.get("colors")) {
        b.withColor(Color.fromRGB(rgb));
      }
      for (Integer rgb : (List<Integer>)fwmeta.get("fade-colors")) {
        b.withFade(Color.fromRGB(rgb));
      }
      b.with(FireworkEffect.Type.valueOf(fwmeta.get("type").toString()));
      r.add(b.build());
    }
    return r;
  }

  @SuppressWarnings("unchecked")
  public void setFireworks(List<FireworkEffect> metas) {
    this.fwmetas = new ArrayList<>();
    for (FireworkEffect meta : metas) {
      HashMap<String, Object> fwmser = new HashMap<>();
      for (String key : meta.serialize().keySet()) {
        if ((meta.serialize().get(key) instanceof List)) {
          List<Integer> rgbnums = new ArrayList<>();
          List<Color> listc = (List<Color>)meta.serialize().get(key);
          for (Color c : listc) {
            rgbnums.add(c.asRGB());
          }
          fwmser.put(key, rgbnums);
        }
        else if ((meta.serialize().get(key) instanceof Boolean)) {
          fwmser.put(key, meta.serialize().get(key));
        } else if (key.equalsIgnoreCase("type")) {
          fwmser.put(key, meta.getType().name());
        }
      }
      this.fwmetas.add(fwmser);
    }
  }

  /**
   * Only SPAWN and FINISH are required; area corners and testing are not checked here.
   */
  public boolean isSetup() {
    if (this.settings.get("SPAWN") == null) {
      return false;
    }
    if (this.settings.get("FINISH") == null) {
      return false;
    }
    return true;
  }

  /**
   * One line per problem after a header of 20 '=' characters. The area warning appears only when
   * exactly one corner is set. Testing is judged by the config flag Parkour.NeedTest. If nothing
   * was added after the header, the correct-state message is appended.
   */
  public String getState() {
    StringBuilder b = new StringBuilder(Core.prefix + new String(new char[20]).replace("\000", "=") + "\n");
    if (this.settings.get("SPAWN") == null) {
      b.append(Core.prefix + Core.messages.get("STATUS_MISSSPAWN") + "\n");
    }
    if (this.settings.get("FINISH") == null) {
      b.append(Core.prefix + Core.messages.get("STATUS_MISSEND") + ".\n");
    }
    if ((!this.tested) && (Core.core.getConfig().getBoolean("Parkour.NeedTest"))) {
      b.append(Core.prefix + Core.messages.get("STATUS_NOTTESTED"));
    }
    if ((this.settings.get("AREA-P1") == null) && (this.settings.get("AREA-P2") != null)) {
      b.append(Core.prefix + Core.messages.get("STATUS_AREAERRP1"));
    } else if ((this.settings.get("AREA-P1") != null) && (this.settings.get("AREA-P2") == null)) {
      b.append(Core.prefix + Core.messages.get("STATUS_AREAERRP2"));
    }
    if (b.toString().equalsIgnoreCase(Core.prefix + new String(new char[20]).replace("\000", "=") + "\n")) {
      b.append(Core.prefix + Core.messages.get("STATUS_CORRECT"));
    }
    return b.toString();
  }
}
