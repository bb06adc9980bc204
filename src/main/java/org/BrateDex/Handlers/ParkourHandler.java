/*
 * Cancels item drops, block placing and breaking, and interactions for players listed in
 * Parkour.playing, and handles their course items. The hide item cycles how other players on the
 * course are shown; an ink sack leaves the course and an arrow resets it. On a ParkourFinishEvent
 * it parses the course's leaderboard text and writes up to ten entries onto the course's skull
 * wall.
 */
package org.BrateDex.Handlers;

import java.util.HashMap;
import java.util.List;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Resource.SkullWall;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ParkourHandler implements Listener
{
	public static final float normSpeed = 0.2f;
	public static final HashMap<Player, Boolean> timeout = new HashMap<Player, Boolean>();
	public static HashMap<Player, Long> joined = new HashMap<Player, Long>();
	public static HashMap<Player, Long> finished = new HashMap<Player, Long>();
	/**
	 * Visibility mode per player, 0 to 2, set by the hide item.
	 */
	public static HashMap<Player, Integer> hider = new HashMap<Player, Integer>();
	public static Scoreboard score = Bukkit.getScoreboardManager().getMainScoreboard();
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onCourseFinish(ParkourFinishEvent e)
	{
		Parkour course = e.getCourse();
		// Arrays are sized by the number of leaderboard lines, so ranks beyond that count fall
		// into the catch below.
		String[] places = course.getLeader().split("\n"), leader = new String[places.length], times = new String[places.length];
		for (String s : places)
		{
			s = ChatColor.stripColor(s);
			if (s.trim().startsWith("#"))
			{
				// A line such as "#2 -> Bob: 1:05" splits on every colon. The pieces after the
				// first are rejoined into " 1:05", and "#2 " cleans to rank 2, so leader[1] is
				// "Bob".
				String[] timesplit = s.split(":");
				String time = "";
				for (int j = 1; j < timesplit.length; j++)
					time += timesplit[j] + ":";
				
				String[] split = timesplit[0].split("->");
				split[0] = split[0].replaceAll("[ #]", "");
				split[1] = split[1].trim();
				
				if (!split[1].trim().equalsIgnoreCase(""))
					leader[Integer.parseInt(split[0]) - 1] = split[1];
				times[Integer.parseInt(split[0]) - 1] = time.substring(0, time.length() - 1);
			}
		}
		
		SkullWall w = course.getSkullWall();
		for (int i = 0; i < 10 && i < w.getSigns().size(); i++)
			try
			{
				// An empty rank is sent to the same fallback as a missing one, which writes a red
				// NONE with no time.
				if (leader[i] == null)
					throw new IndexOutOfBoundsException();
				w.update(i, leader[i], times[i]);
			}catch (IndexOutOfBoundsException ex)
			{
				w.update(i, "§c" + Core.messages.get("NONE"), "");
			}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onItemDrop(PlayerDropItemEvent e)
	{
		Player p = e.getPlayer();
		if (Parkour.playing.containsKey(p))
			e.setCancelled(true);
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockPlace(BlockPlaceEvent e)
	{
		Player p = e.getPlayer();
		if (Parkour.playing.containsKey(p))
			e.setCancelled(true);
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent e)
	{
		Player p = e.getPlayer();
		if (Parkour.playing.containsKey(p))
			e.setCancelled(true);
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerInteract(PlayerInteractEvent e)
	{
		Player p = e.getPlayer();
		if (Parkour.playing.containsKey(p))
		{
			e.setCancelled(true);
			if (e.getItem() != null && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK))
				if (e.getItem().getItemMeta().getDisplayName().contains(Core.messages.get("HIDE_NAME").replaceAll("\\{mode\\}", "")))
				{
					if (hider.containsKey(p))
						hider.put(p, (hider.get(p) + 1) % 3);
					else
						hider.put(p, 2);
					
					// The mode picks the item's durability from the three values, and the name's
					// {mode} placeholder is filled from messages HIDE0 to HIDE2.
					e.getItem().setDurability(new short[] { 10, 7, 8 }[hider.get(p)]);
					ItemMeta m = e.getItem().getItemMeta();
					m.setDisplayName(Core.messages.get("HIDE_NAME").replaceAll("\\{mode\\}", Core.messages.get("HIDE" + hider.get(p))));
					e.getItem().setItemMeta(m);
					
					// Only players on the same course as the clicker are affected.
					List<Player> players = Parkour.players.get(Parkour.playing.get(p));
					for (Player pl : players)
						if (!p.getUniqueId().equals(pl.getUniqueId()))
							if (hider.get(p) == 0)
								p.showPlayer(pl);
							else if (hider.get(p) == 1)
							{
								Team t = score.getTeam("ParkourGhosts");
								t.addEntry(p.getName());
							}else
							{
								Team t = score.getTeam("ParkourGhosts");
								t.removeEntry(p.getName());
								p.hidePlayer(pl);
							}
				}else if (e.getItem().getType() == Material.INK_SACK)
				{
					// The player is marked as having quit before leave is called.
					Parkour.quitted.put(p, true);
					Parkour.playing.get(p).leave(p);
				}else if (e.getItem().getType() == Material.ARROW)
					Parkour.playing.get(p).reset(p);
		}
	}
}
