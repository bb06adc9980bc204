// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A world of blocks kept in memory: every block is AIR until set. */
public class World {
	/** What a set block holds; the stand-in keeps these by "x,y,z". */
	public static class Data {
		public Material type = Material.AIR;
		public byte data;
		public String[] lines;
		public String owner;
		public SkullType skull;
	}

	private final String name;
	private final Map<String, Data> blocks = new LinkedHashMap<>();

	public World(String name) { this.name = name; }

	public String getName() { return name; }

	public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

	public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

	public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

	public List<Player> getPlayers() {
		List<Player> r = new ArrayList<>();
		for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) r.add(p);
		return r;
	}

	/** The block data at x y z; with create, made (as AIR) when missing. */
	public Data data(int x, int y, int z, boolean create) {
		String k = x + "," + y + "," + z;
		Data d = blocks.get(k);
		if (d == null && create) blocks.put(k, d = new Data());
		return d;
	}

	/** Every set block by "x,y,z". */
	public Map<String, Data> blocks() { return blocks; }

	public Entity spawnEntity(Location loc, EntityType type) {
		if (type == EntityType.FIREWORK) return new Firework(loc.clone());
		if (type == EntityType.DROPPED_ITEM) return new Item(loc.clone(), new ItemStack(Material.STONE));
		throw new IllegalArgumentException("The stand-in cannot spawn " + type);
	}

	public Item dropItem(Location loc, ItemStack item) { return new Item(loc.clone(), item); }

	@Override
	public String toString() { return "World{name=" + name + "}"; }
}
