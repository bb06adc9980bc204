package org.BrateDex.Handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.bukkit.ChatColor;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Join signs, kept in Signs.se. A sign written "[Parkour]" with a course name on its second line
 * joins that course on a right-click.
 */
public class SignEvent implements Listener, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Key: the sign's location string. Value: its PLocation and the course name.
	 */
	public HashMap<String, Object[]> signs = new HashMap<String, Object[]>();
	/**
	 * Old to new course names, filled by a rename and emptied by the next enable().
	 */
	public static HashMap<String, String> oldnew = new HashMap<String, String>();

	/**
	 * Redraws every sign after courses or config changed: renamed courses get their new name, a
	 * removed course is marked, and a sign that is gone is dropped.
	 */
	public void enable() {
		for (String key : new ArrayList<String>(signs.keySet())) {
			Object[] sign = signs.get(key);
			if (oldnew.containsKey(sign[1]))
				sign[1] = oldnew.get(sign[1]);
			BlockState state = ((PLocation) sign[0]).getLocation().getBlock().getState();
			if (!(state instanceof Sign)) {
				signs.remove(key);
				continue;
			}
			Sign s = (Sign) state;
			s.setLine(0, Core.sprefix);
			s.setLine(1, sign[1].toString());
			s.setLine(2, Parkour.getByName(sign[1].toString()) == null ? "§c" + Core.messages.get("COURSE_NOTEXIST") : "");
			s.update(true, false);
		}
		oldnew.clear();
	}

	@EventHandler
	public void onSignChange(SignChangeEvent e) {
		if (!e.getLine(0).equalsIgnoreCase(ChatColor.stripColor(Core.sprefix)))
			return;
		Player p = e.getPlayer();
		if (!p.hasPermission("Parkour.Setup.Create") && !p.hasPermission("Parkour.Admin")) {
			p.sendMessage(Core.prefix + Core.messages.get("INSUFFICIENT_PERMISSION"));
			return;
		}
		if (Parkour.getByName(e.getLine(1)) == null) {
			p.sendMessage(Core.prefix + Core.messages.get("COURSE_NOTEXIST"));
			return;
		}
		PLocation loc = new PLocation(e.getBlock().getLocation());
		signs.put(loc.getLocString(), new Object[] { loc, e.getLine(1) });
		e.setLine(0, Core.sprefix);
		p.sendMessage(Core.prefix + Core.messages.get("SIGN_CREATED"));
	}

	@EventHandler
	public void onSignClick(PlayerInteractEvent e) {
		if (e.getAction() != Action.RIGHT_CLICK_BLOCK)
			return;
		Object[] sign = signs.get(new PLocation(e.getClickedBlock().getLocation()).getLocString());
		if (sign != null)
			e.getPlayer().performCommand("course join " + sign[1]);
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onSignBreak(BlockBreakEvent e) {
		signs.remove(new PLocation(e.getBlock().getLocation()).getLocString());
	}
}
