/*
 * Dispatches the course and parkour commands. Console senders may only run update, and only with
 * Parkour.Admin. Players are routed by the first argument to fireworks, updating, settings, stats,
 * course create/setup/join/remove, and import/export/paste/undo. When no usable course name is
 * given, many subcommands open CourseSelect with a callback that reads the player's choice from
 * CourseSelect.selected. Import fills the pasteData clipboard. Paste outlines the target box, asks
 * for confirmation through Input, then places the blocks, moves the course's stored locations and
 * records the replaced blocks in undoData so undo can restore them.
 */
package org.BrateDex.Commands;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.BrateDex.Core.ConfigEditor;
import org.BrateDex.Core.Core;
import org.BrateDex.Core.Input;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Resource.Reward;
import org.BrateDex.Core.Updater;
import org.Pelbezo.Maps.CourseSelect;
import org.Pelbezo.Maps.Exporter;
import org.Pelbezo.Maps.Properties.SkullwallSetup;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

/**
 * Handles the in game user commands.
 */
public class Commands implements CommandExecutor {

	/**
	 * Per-player clipboard filled by import. Paste reads it and removes it only after a confirmed
	 * paste finishes; clear removes it directly.
	 */
	public static HashMap<Player, Exporter.Return> pasteData = new HashMap<Player, Exporter.Return>();
	/**
	 * All the needed information to undo
	 */
	public static HashMap<Player, HashMap<String, Object>> undoData = new HashMap<Player, HashMap<String, Object>>();
	/**
	 * All the data to restore blocks to the origional
	 */
	public static HashMap<Player, List<HashMap<String, Object>>> disableData = new HashMap<>();

	/**
	 * Plugin instance passed in at construction; the scheduled tasks below use the static
	 * Core.core instead.
	 */
	public Core core;

	/**
	 *
	 * @param core
	 *            Main class
	 */
	public Commands(Core core) {
		// Keeps the plugin reference for this executor; the command logic itself reads only static
		// state from Core and the other classes.
		this.core = core;
	}

    /**
     * Gets executed when user runs a (appropiate) command. Method does
     * everything for a command (except Help).
     * @param sender Sender of command
     * @param cmd Command data
     * @param s Command name
     * @param args Command arguments
     * @return Whether the command was handled
     */
    @Override
	public boolean onCommand(CommandSender sender, Command cmd, String s, final String[] args) {
		// Only the course and parkour labels are handled here; any other label returns false so
		// Bukkit treats it as unhandled, while every path inside this branch returns true.
		if (s.equalsIgnoreCase("course") || s.equalsIgnoreCase("parkour")) {
			// Non-player senders such as the console only get the update subcommand; any other
			// first argument, or none at all, ends with the NOPLAYER message.
			if (!(sender instanceof Player)) {
				try {
					if (!sender.hasPermission("Parkour.Admin")) {
						sender.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					// With no arguments args[0] throws ArrayIndexOutOfBoundsException, which the
					// first catch swallows silently so the sender just sees NOPLAYER.
					if (args[0].equalsIgnoreCase("update")) {
						// Core.upd false means there is nothing to update. When Core.dwl is set,
						// the sender is asked to reload instead of downloading again.
						if (!Core.upd) {
							sender.sendMessage(Core.prefix + Core.messages.get("UPDATE_LATEST"));

						} else {
							if (!Core.dwl) {
								sender.sendMessage(Core.prefix + Core.messages.get("UPDATE_DOWNLOAD"));
								try {
									Updater.download();
								} catch (Exception ex) {
									sender.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
								}
							} else {
								sender.sendMessage(Core.prefix + Core.messages.get("UPDATE_RELOAD"));
							}
						}
						return true;
					}
				} catch (IndexOutOfBoundsException ex) {
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				sender.sendMessage(Core.prefix + Core.messages.get("NOPLAYER"));
				return true;
			}
			final Player p = (Player) sender;
			// A player present in SkullwallSetup.editing gets the edit instructions instead of any
			// subcommand; "_n" in the message text separates the lines sent.
			if (SkullwallSetup.editing.containsKey(p)) {
				String[] msgs = Core.messages.get("SKULL_EDITMSG").split("_n");
				for (int i = 0; i < msgs.length; i++)
					p.sendMessage(Core.prefix + msgs[i]);
				return true;
			}
			// A bare command shows help; every other subcommand is chosen by a case-insensitive
			// match on args[0].
			if (args.length == 0) {
				Help.help(p);
			} else {
				if (args[0].equalsIgnoreCase("firew")) {
					if (!sender.hasPermission("Parkour.RandomFirework") && !sender.hasPermission("Parkour.Admin")) {
						sender.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					// Gives args[1] random fireworks; a negative count gives none.
					Random r = new Random();
					try {
						// A missing or non-numeric count throws into the catch below, which builds
						// exactly one firework with the same random recipe.
						int items = Integer.parseInt(args[1]);
						for (int i = 0; i < items; i++) {
							FireworkEffect.Builder ba = FireworkEffect.builder();
							ba.flicker(r.nextBoolean());
							ba.trail(r.nextBoolean());
							for (int c = 0; c < r.nextInt(5) + 1; c++)
								ba.withColor(Color.fromRGB(r.nextInt(255), r.nextInt(255), r.nextInt(255)));
							for (int c = 0; c < r.nextInt(5) + 1; c++)
								ba.withFade(Color.fromRGB(r.nextInt(255), r.nextInt(255), r.nextInt(255)));
							// Picks one firework shape uniformly from all FireworkEffect.Type
							// values.
							ba.with(FireworkEffect.Type.values()[r.nextInt(FireworkEffect.Type.values().length)]);
							ItemStack firew = new ItemStack(Material.FIREWORK);
							FireworkMeta m = (FireworkMeta) firew.getItemMeta();
							m.addEffect(ba.build());
							firew.setItemMeta(m);
							p.getInventory().addItem(firew);
						}
						return true;
					} catch (Exception ex) {
						FireworkEffect.Builder ba = FireworkEffect.builder();
						ba.flicker(r.nextBoolean());
						ba.trail(r.nextBoolean());
						for (int c = 0; c < r.nextInt(5) + 1; c++)
							ba.withColor(Color.fromRGB(r.nextInt(255), r.nextInt(255), r.nextInt(255)));
						for (int c = 0; c < r.nextInt(5) + 1; c++)
							ba.withFade(Color.fromRGB(r.nextInt(255), r.nextInt(255), r.nextInt(255)));
						ba.with(FireworkEffect.Type.values()[r.nextInt(FireworkEffect.Type.values().length)]);
						ItemStack firew = new ItemStack(Material.FIREWORK);
						FireworkMeta m = (FireworkMeta) firew.getItemMeta();
						m.addEffect(ba.build());
						firew.setItemMeta(m);
						p.getInventory().addItem(firew);
						return true;
					}
				}
				// Same update flow as the console branch, but for players no extra permission is
				// checked.
				if (args[0].equalsIgnoreCase("update")) {
					if (!Core.upd) {
						sender.sendMessage(Core.prefix + Core.messages.get("UPDATE_LATEST"));
						return true;
					}
					if (!Core.dwl) {
						sender.sendMessage(Core.prefix + Core.messages.get("UPDATE_DOWNLOAD"));
						try {
							Updater.download();
						} catch (Exception ex) {
							sender.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
						}
					} else {
						sender.sendMessage(Core.prefix + Core.messages.get("UPDATE_RELOAD"));
					}
					return true;
				}
				// Opens the configuration editor GUI.
				if (args[0].equalsIgnoreCase("settings")) {
					if (!p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					ConfigEditor.gui(p);
				} else if (args[0].equalsIgnoreCase("stats")) {
					if (!p.hasPermission("Parkour.General.Stats") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					try {
						// Missing course name throws IndexOutOfBoundsException and is caught by
						// the outer handler as STATS_NONAME. A lookup failure, including a null
						// course from getByName, is caught by the inner handler as UNKNOWN_ERR.
						String coursen = args[1];
						try {
							Parkour course = Parkour.getByName(coursen);
							p.sendMessage(course.getLeader());
						} catch (Exception ex) {
							p.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
							ex.printStackTrace();
						}
						return true;
					} catch (IndexOutOfBoundsException ex) {
						p.sendMessage(Core.prefix + Core.messages.get("STATS_NONAME"));
						return true;
					} catch (Exception ex) {
						p.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
						return true;
					}
				} else if (args[0].equalsIgnoreCase("status") || args[0].equalsIgnoreCase("state")) {
					if (!p.hasPermission("Parkour.Setup.Create") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					// Any failure here, a missing name or an unknown course, opens the course
					// selector, whose callback reports the state of the chosen course.
					try {
						String name = args[1];
						Parkour course = Parkour.getByName(name);
						p.sendMessage(course.getState());
					} catch (Exception ex) {
						CourseSelect.gui(p, 0, new Callable<Void>() {
							@Override
							public Void call() {
								Parkour course = Parkour.getByName(CourseSelect.selected.get(p));
								p.sendMessage(course.getState());
								return null;
							}
						});
					}
					Core.eve.enable();
				} else if (args[0].equalsIgnoreCase("create")) {
					if (!p.hasPermission("Parkour.Setup.Create") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					try {
						String name = args[1];
						// A name is accepted only if neither a .course file nor a loaded course
						// with that name exists. The new course is saved to disk before it is
						// added to Parkour.courses.
						File f = new File(CourseSelect.path + File.separator + name.concat(".course"));
						if (!f.exists() && Parkour.getByName(name) == null) {
							Parkour course = new Parkour(name);
							course.save();
							Parkour.courses.add(course);
							Core.eve.enable();
							sender.sendMessage(Core.prefix + Core.messages.get("CREATION_SUCCESS"));
						} else {
							sender.sendMessage(Core.prefix + Core.messages.get("CREATION_ERREXISTS"));
						}
						return true;
					} catch (IndexOutOfBoundsException ex) {
						sender.sendMessage(Core.prefix + Core.messages.get("CREATION_ERRNONAME"));
						return true;
					} catch (Exception ex) {
						ex.printStackTrace();
						return true;
					}
				} else if (args[0].equalsIgnoreCase("setup")) {
					if (!p.hasPermission("Parkour.Setup.Setup") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					try {
						String course = args[1];

						// A null lookup is turned into IndexOutOfBoundsException so an unknown
						// name takes the same route as a missing one: the course selector below.
						Parkour coursef = Parkour.getByName(course);
						if (coursef == null)
							throw new IndexOutOfBoundsException();
						MainMenu.gui(p, coursef);
						return true;
					} catch (IndexOutOfBoundsException ex) {
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						CourseSelect.gui(p, 0, new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								Parkour course = Parkour.getByName(CourseSelect.selected.get(p));
								// Marks that the setup menu was reached through the course
								// selector.
								MainMenu.redirect.put(p, true);
								MainMenu.gui(p, course);
								return null;
							}
						});
						return true;
					} catch (Exception ex) {
						ex.printStackTrace();
						return true;
					}
				} else if (args[0].equalsIgnoreCase("join")) {
					if (!p.hasPermission("Parkour.General.Join") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					// A player already in Parkour.playing gets no message and no join.
					if (Parkour.playing.containsKey(p))
						return true;
					try {
						// A missing name, or an unknown one (null course, so join throws), opens
						// the selector. Failures inside the selector's callback are reported as
						// JOIN_NOTEXIST.
						Parkour course = Parkour.getByName(args[1]);
						course.join(p);
						return true;
					} catch (Exception ex) {
						try {
							CourseSelect.gui(p, 0, new Callable<Void>() {
								public Void call() {
									try {
										Parkour course = Parkour.getByName(CourseSelect.selected.get(p));
										course.join(p);
									} catch (Exception ex) {
										sender.sendMessage(Core.prefix + Core.messages.get("JOIN_NOTEXIST"));
										return null;
									}
									return null;
								}
							});
							return true;
						} catch (Exception exe) {
							exe.printStackTrace();
							return true;
						}
					}
				} else if (args[0].equalsIgnoreCase("remove")) {
					if (!p.hasPermission("Parkour.Setup.Remove") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					try {
						Parkour a = null;
						// Exact, case-sensitive name match; only the entry in the in-memory
						// Parkour.courses list is removed here.
						for (Parkour c : Parkour.courses) {
							if (c.getName().equals(args[1])) {
								a = c;
								break;
							}
						}
						if (a != null) {
							Parkour.courses.remove(a);
							p.sendMessage(Core.prefix + Core.messages.get("DELETE_SUCCESS"));
						} else {
							p.sendMessage(Core.prefix + Core.messages.get("COURSE_NOTEXIST"));
						}
						Core.eve.enable();
						return true;
					} catch (IndexOutOfBoundsException ex) {
						sender.sendMessage(Core.prefix + Core.messages.get("DELETE_NONAME"));
						return true;
					} catch (Exception ex) {
						ex.printStackTrace();
						return true;
					}
				} else if (args[0].equalsIgnoreCase("export")) {
					if (!p.hasPermission("Parkour.Setup.Setup") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					try {
						// Only a missing name (IndexOutOfBoundsException) opens the selector;
						// other failures are just printed.
						Parkour c = Parkour.getByName(args[1]);
						if (Exporter.export(c, p)) {
							p.sendMessage(Core.prefix + Core.messages.get("EXPORT_SUCCESS"));
						} else {
							p.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
						}
					} catch (IndexOutOfBoundsException ex) {
						CourseSelect.gui(p, 0, new Callable<Void>() {
							@Override
							public Void call() {
								try {
									if (Exporter.export(Parkour.getByName(CourseSelect.selected.get(p)), p)) {
										p.sendMessage(Core.prefix + Core.messages.get("EXPORT_SUCCESS"));
									} else {
										p.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								return null;
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (args[0].equalsIgnoreCase("import")) {
					if (!p.hasPermission("Parkour.Setup.Setup") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					try {
						// Exports lives under the plugin's main path; if the folder is missing it
						// is created and the player is told there is nothing to import.
						File f = new File(Core.getMainPath() + File.separator + "Exports");
						if (!f.exists()) {
							f.mkdirs();
							p.sendMessage(Core.prefix + Core.messages.get("IMPORT_NOEXPORTS"));
							return true;
						}
						if (f.listFiles().length == 0) {
							p.sendMessage(Core.prefix + Core.messages.get("IMPORT_NOEXPORTS"));
							return true;
						} else {
							File expoInfo = new File(f.getAbsolutePath() + File.separator + args[1].concat(".expoInfo"));
							// The canonical path must stay inside Exports. A name such as ../x
							// resolves outside the folder and is reported as not existing, the
							// same as a missing file.
							if (!expoInfo.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator) || !expoInfo.exists()) {
								p.sendMessage(Core.prefix + Core.messages.get("IMPORT_NOTEXIST"));
								return true;
							}
							// A null result from Exporter.Import means the export could not be
							// read; a successful result becomes the player's clipboard, replacing
							// any earlier one.
							Exporter.Return r = Exporter.Import(expoInfo);
							if (r == null) {
								p.sendMessage(Core.prefix + Core.messages.get("UNKNOWN_ERR"));
								return true;
							} else {
								pasteData.put(p, r);
								p.sendMessage(Core.prefix + Core.messages.get("IMPORT_SUCCESS"));
								return true;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return true;
					}
				} else if (args[0].equalsIgnoreCase("clear")) {
					// No permission check here; clearing only affects the caller's own clipboard.
					if (!pasteData.containsKey(p)) {
						p.sendMessage(Core.prefix + Core.messages.get("PASTE_NOCLIPBOARD"));
					} else {
						pasteData.remove(p);
					}
				} else if (args[0].equalsIgnoreCase("paste")) {
					if (!p.hasPermission("Parkour.Setup.Setup") && !p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
						return true;
					}
					if (pasteData.containsKey(p)) {
						final Exporter.Return data = pasteData.get(p);
						// The paste origin is the player's position shifted 2 blocks along +Z;
						// every relocation below is relative to it.
						final Location ploc1 = p.getLocation().add(new Vector(0, 0, 2));
						final Location pos1 = data.getPos1();
						final Location pos2 = data.getPos2();
						// Sizes are pos2 minus pos1 per axis. For example, pos1 (100,64,200) and
						// pos2 (104,66,203) give sizes 4, 2 and 3, so each loop below runs size+1
						// blocks, covering both ends.
						int sizeX = pos2.getBlockX() - pos1.getBlockX();
						int sizeY = pos2.getBlockY() - pos1.getBlockY();
						int sizeZ = pos2.getBlockZ() - pos1.getBlockZ();
						// Starting corners of the bounding box edges, grouped by the axis they run along
						Vector[][] arvecs = { { new Vector(0, 0, 0), new Vector(0, 0, sizeZ), new Vector(0, sizeY, sizeZ), new Vector(0, sizeY, 0) },
								{ new Vector(0, 0, 0), new Vector(sizeX, 0, 0), new Vector(sizeX, 0, sizeZ), new Vector(0, 0, sizeZ) },
								{ new Vector(0, 0, 0), new Vector(sizeX, 0, 0), new Vector(sizeX, sizeY, 0), new Vector(0, sizeY, 0) } };
						// sizes[i] is the length of the edges in group i: group 0 runs along X, 1
						// along Y, 2 along Z, giving the 12 edges of the box.
						int[] sizes = { sizeX, sizeY, sizeZ };
						final List<HashMap<String, Object>> backBlocks = new ArrayList<>();
						// Corner blocks lie on three edges. Recording each world-x-y-z key once
						// keeps the first, original block state. A second record would capture the
						// clay already placed, and restoring it after the first would leave clay
						// behind.
						List<String> placed = new ArrayList<>();
						String form = "%s-%d-%d-%d";
						for (int i = 0; i < 3; i++) {
							for (int c = 0; c < 4; c++) {
								Location ploc = ploc1.clone().add(arvecs[i][c]);
								for (int s1 = 0; s1 <= sizes[i]; s1++) {
									HashMap<String, Object> set = new HashMap<>();
									switch (i) {
									case 0: {
										Location loc = new Location(ploc.getWorld(), ploc.getBlockX() + s1, ploc.getBlockY(), ploc.getBlockZ());
										if (!placed.contains(String.format(form, ploc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()))) {
											set.put("location", loc);
											set.put("mat", loc.getBlock().getType().name());
											set.put("dam", loc.getBlock().getData());
											backBlocks.add(set);
											placed.add(String.format(form, ploc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
										}
										// Every outline block is set to stained clay with data 14,
										// recorded or not; backBlocks holds what to put back.
										loc.getBlock().setType(Material.STAINED_CLAY);
										loc.getBlock().setData((byte) 14);
										break;
									}
									case 1: {
										Location loc1 = new Location(ploc.getWorld(), ploc.getBlockX(), ploc.getBlockY() + s1, ploc.getBlockZ());
										if (!placed.contains(String.format(form, ploc.getWorld().getName(), loc1.getBlockX(), loc1.getBlockY(), loc1.getBlockZ()))) {
											set.put("location", loc1);
											set.put("mat", loc1.getBlock().getType().name());
											set.put("dam", loc1.getBlock().getData());
											backBlocks.add(set);
											placed.add(String.format(form, ploc.getWorld().getName(), loc1.getBlockX(), loc1.getBlockY(), loc1.getBlockZ()));
										}
										loc1.getBlock().setType(Material.STAINED_CLAY);
										loc1.getBlock().setData((byte) 14);
										break;
									}
									case 2: {
										Location loc2 = new Location(ploc.getWorld(), ploc.getBlockX(), ploc.getBlockY(), ploc.getBlockZ() + s1);
										if (!placed.contains(String.format(form, ploc.getWorld().getName(), loc2.getBlockX(), loc2.getBlockY(), loc2.getBlockZ()))) {
											set.put("location", loc2);
											set.put("mat", loc2.getBlock().getType().name());
											set.put("dam", loc2.getBlock().getData());
											backBlocks.add(set);
											placed.add(String.format(form, ploc.getWorld().getName(), loc2.getBlockX(), loc2.getBlockY(), loc2.getBlockZ()));
										}
										loc2.getBlock().setType(Material.STAINED_CLAY);
										loc2.getBlock().setData((byte) 14);
										break;
									}
									}
								}
							}
						}
						// The recorded outline is stored per player; a confirmed paste removes
						// this entry.
						disableData.put(p, backBlocks);
						// Runs once the player answers. The outline is always restored 1 tick
						// later, whatever the answer. Only "confirm", in any case, pastes, and
						// that is scheduled 2 ticks later so the restore runs first and cannot
						// overwrite pasted blocks on the box edges.
						final Callable<Void> answer = new Callable<Void>() {
							public Void call() {
								Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {
									@Override
									public void run() {
										for (HashMap<String, Object> set : backBlocks) {
											Location loc = (Location) set.get("location");
											Block b = loc.getBlock();
											b.setType(Material.getMaterial(set.get("mat").toString()));
											b.setData((Byte) set.get("dam"));
										}
									}
								}, 1L);
								// Local map collecting the replaced blocks; it shadows the static
								// field and is stored into Commands.undoData at the end.
								HashMap<String, Object> undoData = new HashMap<String, Object>();
								String form = "%s-%d-%d-%d";
								// Throws if Input.entered has no entry for the player.
								if (Input.entered.get(p).equalsIgnoreCase("confirm")) {
									if (disableData.containsKey(p))
										disableData.remove(p);
									final HashMap<String, Object> blocks = data.getBlocks();
									Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {
										public void run() {
											for (String keyLoc : blocks.keySet()) {
												HashMap<String, Object> blockData = (HashMap<String, Object>) blocks.get(keyLoc);
												// The split breaks only on a hyphen not preceded by
												// another hyphen, so negative coordinates survive.
												// For example, "world-10--5-3" splits into world,
												// 10, -5 and 3.
												String[] split = keyLoc.split("(?<!-)-");
												// Exported keys hold absolute source coordinates;
												// subtracting pos1 gives the offset from the source
												// box corner, which is then added to the paste
												// origin.
												int x = Integer.parseInt(split[1]) - pos1.getBlockX();
												int y = Integer.parseInt(split[2]) - pos1.getBlockY();
												int z = Integer.parseInt(split[3]) - pos1.getBlockZ();
												Location loc = ploc1.clone().add(new Vector(x, y, z));
												Block b = loc.getBlock();
												HashMap<String, Object> old = new HashMap<String, Object>();
												old.put("material", b.getType().name());
												old.put("damage", b.getData());
												// The block's previous type and data are saved under
												// its world-x-y-z key before it is overwritten, so
												// undo can put it back.
												undoData.put(String.format(form, loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()), old);
												BlockState s = b.getState();
												s.setType(Material.getMaterial(blockData.get("material").toString()));
												s.setRawData((Byte) blockData.get("damage"));
												// update(true, false) forces the new type and skips
												// physics updates, so neighbouring blocks are not
												// disturbed while the structure is placed block by
												// block.
												s.update(true, false);
											}
											Parkour c = data.getCourse();
											// When Core.delOnPaste is set, the export file named
											// after the course is deleted after pasting.
											if (Core.delOnPaste)
												new File(Core.getMainPath() + File.separator + "Exports" + File.separator + c.getName() + ".expoInfo").delete();
											HashMap<String, Object> settings = c.getSettings();
											for (String key : settings.keySet()) {
												if (settings.get(key) instanceof PLocation) {
													Location fix = ((PLocation) settings.get(key)).getLocation();
													// Bukkit's Location.subtract changes fix itself and
													// returns it. For example, a setting at (105,65,203)
													// with pos1 (100,64,200) becomes the offset (5,1,3),
													// added to the paste origin's block location. Pitch
													// and yaw are kept from the original.
													Location relative = fix.subtract(pos1);
													Location nPos = ploc1.getBlock().getLocation().add(relative);
													nPos.setPitch(fix.getPitch());
													nPos.setYaw(fix.getYaw());
													settings.put(key, new PLocation(nPos));
												}
											}
											c.setSettings(settings);
											List<PLocation> cps = new ArrayList<>();
											HashMap<PLocation, List<Reward>> ncprew = new HashMap<PLocation, List<Reward>>();
											HashMap<PLocation, List<Reward>> ncpsafe = new HashMap<PLocation, List<Reward>>();
											HashMap<PLocation, Boolean> ncpfall = new HashMap<PLocation, Boolean>();
											HashMap<PLocation, List<Reward>> cprew = c.getCPRew();
											HashMap<PLocation, List<Reward>> cpsafe = c.getCPSafe();
											HashMap<PLocation, Boolean> cpfall = c.getCPFall();
											// Each checkpoint is moved the same way, and its
											// rewards, safe rewards and fall flag are carried over
											// to the new PLocation. Lookups scan keys with equals
											// rather than using get.
											for (PLocation cp : c.getCPs()) {
												List<Reward> cprews = null;
												for (PLocation b : cprew.keySet()) {
													if (b.equals(cp)) {
														cprews = cprew.get(b);
														break;
													}
												}
												List<Reward> cpsafes = null;
												for (PLocation b : cpsafe.keySet()) {
													if (b.equals(cp)) {
														cpsafes = cpsafe.get(b);
														break;
													}
												}
												// A checkpoint without a fall entry defaults to
												// false; missing rewards or safe rewards are simply
												// left out of the new maps.
												Boolean fallback = false;
												for (PLocation b : cpfall.keySet()) {
													if (b.equals(cp)) {
														fallback = cpfall.get(b);
														break;
													}
												}
												Location fix = cp.getLocation();
												Location relative = fix.subtract(new Vector(pos1.getBlockX(), pos1.getBlockY(), pos1.getBlockZ()));
												Location nPos = ploc1.clone().add(new Vector(relative.getBlockX(), relative.getBlockY(), relative.getBlockZ()));
												nPos.setPitch(fix.getPitch());
												nPos.setYaw(fix.getYaw());
												PLocation a = new PLocation(nPos);
												cps.add(a);
												if (cprews != null)
													ncprew.put(a, cprews);
												if (cpsafes != null)
													ncpsafe.put(a, cpsafes);
												ncpfall.put(a, fallback);
											}
											c.setCPFall(ncpfall);
											c.setCPRew(ncprew);
											c.setCPs(cps);
											c.setCPSafe(ncpsafe);
											// Appends "-" until the name is unique, ignoring case.
											// For example, with Run and Run- both loaded, the
											// pasted Run becomes Run--. Resetting i restarts the
											// scan from the first course.
											for (int i = 0; i < Parkour.courses.size(); i++) {
												if (Parkour.courses.get(i).getName().equalsIgnoreCase(c.getName())) {
													c.name += "-";
													i = -1; // the new name is checked against all courses again
												}
											}
											// The relocated course joins the loaded list. The undo
											// record is published and the clipboard cleared only
											// after every block and location has been handled.
											Parkour.courses.add(c);
											Commands.undoData.put(p, undoData);
											pasteData.remove(p);
											p.sendMessage(Core.prefix + Core.messages.get("PASTE_SUCCESS"));
										}
									}, 2L);
								}
								return null;
							}
						};
						// The same callable is passed for both callback arguments of Input.input,
						// and it decides what to do by reading Input.entered for the player.
						Input.input(p, Core.prefix + Core.messages.get("PASTE_CONFIRM"), answer, answer);
						return true;
					} else
						p.sendMessage(Core.prefix + Core.messages.get("PASTE_NOCLIPBOARD"));
				} else if (args[0].equalsIgnoreCase("undo")) {
					// Only the most recent confirmed paste per player can be undone, since each
					// paste replaces the stored entry.
					if (!undoData.containsKey(p)) {
						p.sendMessage(Core.prefix + Core.messages.get("UNDO_NOTHING"));
						return true;
					}
					// The entry is removed before restoring, so a second undo reports
					// UNDO_NOTHING.
					HashMap<String, Object> r = undoData.remove(p);
					for (String keyLoc : r.keySet()) {
						HashMap<String, Object> blockData = (HashMap<String, Object>) r.get(keyLoc);
						String[] split = keyLoc.split("(?<!-)-");
						// Keys use the same world-x-y-z format and hyphen split as the paste, so
						// the world is looked up by name and the coordinates are parsed back to
						// integers.
						Location loc = new Location(Bukkit.getWorld(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
						Block b = loc.getBlock();
						BlockState s1 = b.getState();
						s1.setType(Material.getMaterial(blockData.get("material").toString()));
						s1.setRawData((Byte) blockData.get("damage"));
						// Restores the saved type and data with forced update and no physics,
						// mirroring how the paste placed them.
						s1.update(true, false);
					}
					return true;
				}
			}
			// Subcommands that do not return earlier, including unknown ones, end here and are
			// still reported as handled.
			return true;
		}
		return false;
	}
}
