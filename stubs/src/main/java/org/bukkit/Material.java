// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit;

/** The materials the plug-in names and a few more; B = a block, I = an item (with its stack size). */
public enum Material {
	AIR('B'), STONE('B'), GRASS('B'), DIRT('B'), COBBLESTONE('B'), WOOD('B'), BEDROCK('B'), WATER('B'), STATIONARY_WATER('B'),
	LAVA('B'), STATIONARY_LAVA('B'), SAND('B'), GRAVEL('B'), LOG('B'), LEAVES('B'), SPONGE('B'), GLASS('B'), WOOL('B'),
	GOLD_BLOCK('B'), IRON_BLOCK('B'), DIAMOND_BLOCK('B'), EMERALD_BLOCK('B'), REDSTONE_BLOCK('B'), TNT('B'), OBSIDIAN('B'),
	CHEST('B'), SIGN_POST('B'), WALL_SIGN('B'), REDSTONE_TORCH_ON('B'), ICE('B'), SNOW_BLOCK('B'), GLOWSTONE('B'),
	STAINED_CLAY('B'), SLIME_BLOCK('B'), BARRIER('B'), BEACON('B'), COMMAND('B'), SKULL('B'), PACKED_ICE('B'),
	ARROW(64), DIAMOND(64), IRON_INGOT(64), GOLD_INGOT(64), EMERALD(64), COAL(64), STICK(64), BOWL(64), STRING(64),
	FEATHER(64), SULPHUR(64), BREAD(64), APPLE(64), DIAMOND_SWORD(1), IRON_SWORD(1), BOW(1), BUCKET(16), WATER_BUCKET(1),
	LAVA_BUCKET(1), SIGN(16), REDSTONE(64), SNOW_BALL(16), PAPER(64), BOOK(64), SLIME_BALL(64), COMPASS(64), WATCH(64),
	GLOWSTONE_DUST(64), INK_SACK(64), SUGAR(64), ENDER_PEARL(16), BLAZE_POWDER(64), GOLD_NUGGET(64), BREWING_STAND_ITEM(64),
	EYE_OF_ENDER(64), EXP_BOTTLE(64), BOOK_AND_QUILL(1), EMPTY_MAP(64), SKULL_ITEM(64), NETHER_STAR(64), FIREWORK(64),
	REDSTONE_COMPARATOR(64), NAME_TAG(64);

	private final boolean block;
	private final int stack;

	Material(char block) { this.block = true; stack = 64; }

	Material(int stack) { block = false; this.stack = stack; }

	public boolean isBlock() { return block; }

	public int getMaxStackSize() { return stack; }

	/** The material of exactly this name, or null. */
	public static Material getMaterial(String name) {
		try {
			return name == null ? null : valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Like getMaterial, ignoring case, spaces and a "minecraft:" prefix. */
	public static Material matchMaterial(String name) {
		return name == null ? null : getMaterial(name.toUpperCase().replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_"));
	}
}
