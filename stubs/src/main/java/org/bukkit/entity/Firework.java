// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.meta.FireworkMeta;

/** A launched firework: the server prints it when its meta is set, or at the end of the tick it was spawned in. */
public class Firework implements Entity {
	private final Location loc;
	private final UUID id = UUID.randomUUID();
	private FireworkMeta meta = (FireworkMeta) new org.bukkit.inventory.ItemStack(Material.FIREWORK).getItemMeta();
	private boolean shown;

	public Firework(Location loc) {
		this.loc = loc;
		standin.Host.get().spawned(this);
	}

	public FireworkMeta getFireworkMeta() { return meta.clone(); }

	public void setFireworkMeta(FireworkMeta m) {
		meta = m.clone();
		show();
	}

	/** Prints the firework (the stand-in's own call). */
	public void show() {
		shown = true;
		standin.Host.get().print("[world] firework at " + standin.Host.num(loc.getX()) + " " + standin.Host.num(loc.getY()) + " " + standin.Host.num(loc.getZ())
				+ " power " + meta.getPower() + (meta.hasEffects() ? " " + meta.getEffects() : ""));
	}

	public boolean isShown() { return shown; }
	public void detonate() {}
	public Location getLocation() { return loc.clone(); }
	public World getWorld() { return loc.getWorld(); }
	public UUID getUniqueId() { return id; }
	public EntityType getType() { return EntityType.FIREWORK; }
	public void remove() {}
}
