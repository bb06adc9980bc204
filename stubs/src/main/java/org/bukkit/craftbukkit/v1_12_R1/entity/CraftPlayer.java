// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import standin.Host;

/** The stand-in's player: it keeps its state in memory and prints what happens to it as "[NAME] ...". */
public class CraftPlayer implements Player {
	private final Host host;
	private final String name;
	private final UUID id;
	private final EntityPlayer handle;
	private final PlayerInventory inv = new PlayerInventory(this);
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	private final Set<String> hidden = new LinkedHashSet<>();
	private Location loc;
	private GameMode mode = GameMode.SURVIVAL;
	private boolean flying, allowFlight;
	private float walkSpeed = 0.2f, fall, exp;
	private Vector velocity = new Vector();
	private int level, totalExp;
	private Inventory open;
	/** The window as last printed (the server reprints it when its items change). */
	public Inventory shownWindow;
	public String shownText;

	public CraftPlayer(Host host, String name, Location loc) {
		this.host = host;
		this.name = name;
		this.loc = loc;
		id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		handle = new EntityPlayer(name);
	}

	private void show(String s) { host.print("[" + name + "] " + s); }

	public EntityPlayer getHandle() { return handle; }
	public String getName() { return name; }
	public String getDisplayName() { return name; }
	public UUID getUniqueId() { return id; }
	public EntityType getType() { return EntityType.PLAYER; }
	public boolean isOnline() { return host.getPlayerExact(name) == this; }
	public void remove() {}
	public boolean isOp() { return host.isOp(name); }
	public boolean hasPermission(String node) { return host.hasPermission(this, node); }
	/** Prints "[NAME] text", a line for each line of the message. */
	public void sendMessage(String m) { for (String l : String.valueOf(m).split("\n", -1)) show(l); }
	public void sendMessage(String[] m) { for (String s : m) sendMessage(s); }
	public boolean performCommand(String cmd) { return host.dispatchCommand(this, cmd); }
	public PlayerInventory getInventory() { return inv; }
	public ItemStack getItemInHand() { return inv.getItemInMainHand(); }
	public Location getLocation() { return loc.clone(); }
	public World getWorld() { return loc.getWorld(); }

	/**
	 * Always succeeds and fires no PlayerTeleportEvent, whereas CraftBukkit fires one and returns
	 * false when a handler cancels it.
	 */
	public boolean teleport(Location l) {
		loc = new Location(l.getWorld() == null ? loc.getWorld() : l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
		fall = 0;
		show("teleport to " + Host.num(l.getX()) + " " + Host.num(l.getY()) + " " + Host.num(l.getZ()) + " yaw " + Host.num(l.getYaw()) + " pitch " + Host.num(l.getPitch()));
		return true;
	}

	public GameMode getGameMode() { return mode; }

	public void setGameMode(GameMode m) {
		if (m != mode) show("game mode " + m);
		mode = m;
		if (m == GameMode.CREATIVE || m == GameMode.SPECTATOR) allowFlight = true;
		else allowFlight = flying = false;
	}

	public boolean isFlying() { return flying; }

	public void setFlying(boolean f) {
		if (f && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
		if (f != flying) show("flying " + f);
		flying = f;
	}

	public boolean getAllowFlight() { return allowFlight; }

	public void setAllowFlight(boolean f) {
		if (!f) setFlying(false);
		allowFlight = f;
	}

	public float getWalkSpeed() { return walkSpeed; }

	/**
	 * Speeds below -1 also get the "too high" message here, where Bukkit's says "too low".
	 */
	public void setWalkSpeed(float s) {
		if (s < -1 || s > 1) throw new IllegalArgumentException(s + " is too high");
		if (s != walkSpeed) show("walk speed " + Host.num(s));
		walkSpeed = s;
	}

	public Vector getVelocity() { return velocity.clone(); }

	public void setVelocity(Vector v) {
		velocity = v.clone();
		show("velocity " + Host.num(v.getX()) + " " + Host.num(v.getY()) + " " + Host.num(v.getZ()));
	}

	public float getFallDistance() { return fall; }
	public void setFallDistance(float d) { fall = d; }
	public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
	public boolean hasPotionEffect(PotionEffectType t) { return effects.containsKey(t); }

	/**
	 * An effect of the same type is replaced and true returned, whereas CraftBukkit's one-argument
	 * form returns false and keeps the old effect.
	 */
	public boolean addPotionEffect(PotionEffect e) {
		effects.put(e.getType(), e);
		show("effect + " + e.getType().getName() + " " + e.getAmplifier() + " for " + e.getDuration() + " ticks");
		return true;
	}

	public void removePotionEffect(PotionEffectType t) { if (effects.remove(t) != null) show("effect - " + t.getName()); }

	private static int toNext(int level) { return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158; }

	public void giveExp(int amount) {
		totalExp += amount;
		exp += (float) amount / toNext(level);
		while (exp >= 1) {
			exp = (exp - 1) * toNext(level);
			level++;
			exp /= toNext(level);
		}
		show("exp +" + amount + " (level " + level + ", total " + totalExp + ")");
	}

	public void giveExpLevels(int n) {
		level = Math.max(0, level + n);
		show("levels +" + n + " (level " + level + ")");
	}

	public int getLevel() { return level; }
	public void setLevel(int l) { level = l; }
	public int getTotalExperience() { return totalExp; }
	public float getExp() { return exp; }

	public void showPlayer(Player p) { if (hidden.remove(p.getName())) show("shows " + p.getName()); }

	public void hidePlayer(Player p) { if (hidden.add(p.getName())) show("hides " + p.getName()); }

	public boolean canSee(Player p) { return !hidden.contains(p.getName()); }

	/**
	 * Null when no window is open, whereas Bukkit returns an InventoryView, the player's own
	 * crafting view when nothing else is open.
	 */
	public Inventory getOpenInventory() { return open; }

	/** Opens the window, first closing (with InventoryCloseEvent) one that is open. */
	public void openInventory(Inventory i) {
		// No InventoryOpenEvent is fired, so no handler can cancel the opening, whereas
		// CraftBukkit fires one first.
		if (open != null) {
			Inventory old = open;
			open = null;
			host.call(new InventoryCloseEvent(this, old));
		}
		open = i;
		shownWindow = i;
		shownText = host.window(this, i);
		host.print(shownText);
	}

	/** Closes the open window: prints it, then fires InventoryCloseEvent (a handler may open another). */
	public void closeInventory() {
		if (open == null) return;
		Inventory old = open;
		open = null;
		shownWindow = null;
		show("window closed");
		host.call(new InventoryCloseEvent(this, old));
	}

	@Override
	public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
