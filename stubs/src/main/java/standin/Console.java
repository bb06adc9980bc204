// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The console of the stand-in Spigot 1.12.2 server.
 *
 * <p>From a shell: {@code java -jar stubs/target/server.jar} in a working folder loads every jar of plugins/, reads
 * console lines from standard input (echoing each as "> line") until "stop" or the end of input, then disables the
 * plug-ins. Output is UTF-8; the plug-ins' System.out and System.err go to standard output too.
 *
 * <p>In-process (tests): {@code Console c = new Console(); String out = c.start();} starts a server in the JVM's
 * current working folder (each start loads plugins/*.jar in new class loaders and replaces the Bukkit singleton);
 * {@code String out = c.line("join Steve");} runs one console line and one tick and returns everything printed
 * meanwhile (System.out and System.err are swapped for the call, so stack traces are included); {@code c.stop()}
 * disables the plug-ins, saves the world and returns what was printed. Not thread-safe: one server at a time.
 *
 * <p>Console lines: join NAME | op NAME | perm NAME NODE | NAME /CMD ARGS | NAME say TEXT |
 * NAME click SLOT [right|shift] | NAME close | NAME give MATERIAL [AMOUNT [DATA]] | NAME hold SLOT | NAME use [X Y Z] |
 * NAME hit X Y Z | NAME drop [all] | NAME tp X Y Z [YAW PITCH] | NAME place X Y Z MATERIAL [DATA] [L1|L2|L3|L4] |
 * NAME break X Y Z | NAME inv | setblock X Y Z MATERIAL [DATA] | block X Y Z | console CMD | tick [N] | stop.
 * After every line but stop the server runs one tick ("tick N" runs N more first).
 */
public class Console {
	private Host host;

	/** Starts the server; returns what it printed. */
	public String start() {
		return capture(() -> {
			host = new Host();
			host.start();
		});
	}

	/** Runs one console line and one tick; returns what was printed meanwhile. */
	public String line(String line) {
		if (host == null) throw new IllegalStateException("The stand-in server is not running");
		return capture(() -> run(line));
	}

	/** Disables the plug-ins and saves the world; returns what was printed. */
	public String stop() {
		return capture(() -> {
			if (host != null) host.stop();
			host = null;
		});
	}

	public boolean running() { return host != null; }

	/** The running server (its world, players and plug-ins). */
	public Host host() { return host; }

	private static String capture(Runnable r) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps;
		try {
			ps = new PrintStream(buf, true, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
		System.setOut(ps);
		System.setErr(ps);
		try {
			r.run();
		} finally {
			ps.flush();
			System.setOut(out);
			System.setErr(err);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		if (!java.nio.charset.Charset.defaultCharset().equals(StandardCharsets.UTF_8) && System.getProperty("standin.relaunched") == null) {
			// The plug-ins read and write text in the default charset: run again with UTF-8 as that.
			java.util.List<String> cmd = new java.util.ArrayList<>();
			cmd.add(new java.io.File(System.getProperty("java.home"), "bin/java").getPath());
			cmd.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
			cmd.addAll(Arrays.asList("-Dfile.encoding=UTF-8", "-Dsun.jnu.encoding=UTF-8", "-Dstandin.relaunched=true", "-cp",
					System.getProperty("java.class.path"), Console.class.getName()));
			cmd.addAll(Arrays.asList(args));
			System.exit(new ProcessBuilder(cmd).inheritIO().start().waitFor());
		}
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		System.setOut(out);
		System.setErr(out);
		Console c = new Console();
		c.host = new Host();
		c.host.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String l; c.host != null && (l = in.readLine()) != null;) {
			if (l.trim().isEmpty()) continue;
			out.println("> " + l);
			c.run(l);
		}
		if (c.host != null) c.host.stop();
		out.flush();
		System.exit(0);
	}

	/** Runs a console line (and a tick, unless the line was stop). */
	public void run(String line) {
		String[] a = line.trim().split("\\s+");
		try {
			if (a[0].equals("stop")) {
				host.stop();
				host = null;
				return;
			}
			global(a, line);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			host.print("[server] Bad line: " + line + " (" + e + ")");
		} catch (Throwable t) {
			host.print("[server] Exception while running: " + line);
			t.printStackTrace();
		}
		host.tick();
	}

	private static String rest(String line, int words) {
		String s = line.trim();
		for (int i = 0; i < words; i++) s = s.substring(s.indexOf(' ') + 1).trim();
		return s;
	}

	private static int i(String s) { return (int) Math.floor(Double.parseDouble(s)); }

	private void global(String[] a, String line) {
		switch (a[0]) {
		case "join":
			if (host.player(a[1]) != null) host.print("[server] " + a[1] + " is online already");
			else host.join(a[1]);
			return;
		case "op":
			host.op(a[1]);
			host.print("[server] op " + a[1]);
			return;
		case "perm":
			host.grant(a[1], a[2]);
			host.print("[server] perm " + a[1] + " " + a[2]);
			return;
		case "setblock": {
			Block b = host.world().getBlockAt(i(a[1]), i(a[2]), i(a[3]));
			b.setType(material(a[4], true));
			if (a.length > 5) b.setData(Byte.parseByte(a[5]));
			host.printBlock(b.getX(), b.getY(), b.getZ());
			return;
		}
		case "block":
			host.printBlock(i(a[1]), i(a[2]), i(a[3]));
			return;
		case "console":
			host.dispatchCommand(host.getConsoleSender(), rest(line, 1));
			return;
		case "tick":
			for (int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; n > 0; n--) host.tick();
			return;
		default:
			CraftPlayer p = host.player(a[0]);
			if (p == null) host.print("[server] Unknown line (no player " + a[0] + "): " + line);
			else player(p, a, line);
		}
	}

	private static Material material(String name, boolean block) {
		Material m = Material.matchMaterial(name);
		if (m == null) throw new IllegalArgumentException("No material " + name);
		if (block && m == Material.SIGN) m = Material.SIGN_POST;
		if (block && m == Material.SKULL_ITEM) m = Material.SKULL;
		if (block && !m.isBlock()) throw new IllegalArgumentException(m + " is not a block");
		return m;
	}

	private void player(CraftPlayer p, String[] a, String line) {
		String name = p.getName();
		PlayerInventory inv = p.getInventory();
		if (a[1].startsWith("/")) {
			PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, rest(line, 1));
			host.call(e);
			if (!e.isCancelled()) host.dispatchCommand(p, e.getMessage());
			return;
		}
		switch (a[1]) {
		case "say": {
			AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(false, p, rest(line, 2), new LinkedHashSet<Player>(host.getOnlinePlayers()));
			host.call(e);
			if (!e.isCancelled()) host.print("[chat] " + String.format(e.getFormat(), p.getDisplayName(), e.getMessage()));
			return;
		}
		case "click": {
			Inventory top = p.getOpenInventory();
			if (top == null) {
				host.print("[" + name + "] has no window open");
				return;
			}
			int raw = Integer.parseInt(a[2]), slot = raw;
			Inventory clicked = top;
			if (raw >= top.getSize()) {
				clicked = inv;
				slot = raw - top.getSize() < 27 ? raw - top.getSize() + 9 : raw - top.getSize() - 27;
				if (slot >= 36) throw new ArrayIndexOutOfBoundsException("slot " + raw);
			}
			InventoryAction act = a.length < 4 ? InventoryAction.PICKUP_ALL : a[3].equals("right") ? InventoryAction.PICKUP_HALF
					: a[3].equals("shift") ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.valueOf(a[3].toUpperCase());
			InventoryClickEvent e = new InventoryClickEvent(p, top, clicked, raw, slot, act);
			host.call(e);
			ItemStack taken = clicked.getItem(slot);
			if (!e.isCancelled() && clicked == top && taken != null && p.getOpenInventory() == top) {
				// Not cancelled: the item leaves the window for the player's inventory.
				top.setItem(slot, null);
				for (ItemStack l : inv.addItem(taken).values()) host.print("[" + name + "] no room for " + Host.item(-1, l));
			}
			return;
		}
		case "close":
			if (p.getOpenInventory() == null) host.print("[" + name + "] has no window open");
			else p.closeInventory();
			return;
		case "give": {
			ItemStack s = new ItemStack(material(a[2], false), a.length > 3 ? Integer.parseInt(a[3]) : 1, a.length > 4 ? Short.parseShort(a[4]) : 0);
			for (ItemStack l : inv.addItem(s).values()) host.print("[" + name + "] no room for " + Host.item(-1, l));
			return;
		}
		case "hold": {
			inv.setHeldItemSlot(Integer.parseInt(a[2]));
			ItemStack h = inv.getItem(inv.getHeldItemSlot());
			host.print("[" + name + "] holds " + (h == null ? inv.getHeldItemSlot() + ": nothing" : Host.item(inv.getHeldItemSlot(), h)));
			return;
		}
		case "use":
		case "hit": {
			Block b = a.length > 4 ? host.world().getBlockAt(i(a[2]), i(a[3]), i(a[4])) : null;
			if (a[1].equals("hit") && b == null) throw new ArrayIndexOutOfBoundsException("hit needs X Y Z");
			Action act = a[1].equals("hit") ? Action.LEFT_CLICK_BLOCK : b == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
			host.call(new PlayerInteractEvent(p, act, inv.getItem(inv.getHeldItemSlot()), b, b == null ? null : BlockFace.UP));
			return;
		}
		case "drop": {
			int held = inv.getHeldItemSlot();
			ItemStack h = inv.getItem(held);
			if (h == null) {
				host.print("[" + name + "] has nothing to drop");
				return;
			}
			boolean all = a.length > 2 && a[2].equals("all");
			ItemStack d = h.clone();
			d.setAmount(all ? h.getAmount() : 1);
			PlayerDropItemEvent e = new PlayerDropItemEvent(p, new Item(p.getLocation(), d));
			host.call(e);
			if (e.isCancelled()) {
				host.print("[" + name + "] drop cancelled");
				return;
			}
			host.print("[" + name + "] drops " + Host.item(held, d));
			if (all || h.getAmount() <= 1) inv.setItem(held, null);
			else h.setAmount(h.getAmount() - 1);
			return;
		}
		case "tp": {
			Location l = p.getLocation();
			Location to = new Location(l.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
					a.length > 6 ? Float.parseFloat(a[5]) : l.getYaw(), a.length > 6 ? Float.parseFloat(a[6]) : l.getPitch());
			p.teleport(to);
			return;
		}
		case "place": {
			Block b = host.world().getBlockAt(i(a[2]), i(a[3]), i(a[4]));
			Material m = material(a[5], true);
			int next = 6;
			byte data = 0;
			if (a.length > 6 && a[6].matches("-?\\d+")) {
				data = Byte.parseByte(a[6]);
				next = 7;
			}
			String[] lines = a.length > next ? Arrays.copyOf(rest(line, next).split("\\|", -1), 4) : null;
			BlockState old = b.getState();
			b.setType(m);
			b.setData(data);
			BlockPlaceEvent e = new BlockPlaceEvent(b, old, inv.getItem(inv.getHeldItemSlot()), p);
			host.call(e);
			if (e.isCancelled()) {
				old.update(true, false);
				host.print("[" + name + "] place cancelled at " + b.getX() + " " + b.getY() + " " + b.getZ());
				return;
			}
			if (lines != null && b.getState() instanceof Sign) {
				for (int k = 0; k < 4; k++) if (lines[k] == null) lines[k] = "";
				SignChangeEvent s = new SignChangeEvent(b, p, lines);
				host.call(s);
				if (!s.isCancelled() && b.getState() instanceof Sign) {
					Sign st = (Sign) b.getState();
					for (int k = 0; k < 4; k++) st.setLine(k, s.getLine(k));
					st.update(true, false);
				}
			}
			host.printBlock(b.getX(), b.getY(), b.getZ());
			return;
		}
		case "break": {
			Block b = host.world().getBlockAt(i(a[2]), i(a[3]), i(a[4]));
			BlockBreakEvent e = new BlockBreakEvent(b, p);
			host.call(e);
			if (e.isCancelled()) host.print("[" + name + "] break cancelled at " + b.getX() + " " + b.getY() + " " + b.getZ());
			else {
				b.setType(Material.AIR);
				host.printBlock(b.getX(), b.getY(), b.getZ());
			}
			return;
		}
		case "inv": {
			StringBuilder s = new StringBuilder("[" + name + "] inventory, holding slot " + inv.getHeldItemSlot());
			for (int k = 0; k < 36; k++) if (inv.getItem(k) != null) s.append("\n  ").append(Host.item(k, inv.getItem(k)));
			ItemStack[] ar = inv.getArmorContents();
			for (int k = 0; k < 4; k++) if (ar[k] != null) s.append("\n  ").append(Host.item(100 + k, ar[k]));
			host.print(s.toString());
			return;
		}
		default:
			host.print("[server] Unknown line: " + line);
		}
	}
}
