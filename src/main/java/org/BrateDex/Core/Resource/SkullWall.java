/*
 * Keeps an ordered list of sign locations forming a leaderboard wall, where list position is rank,
 * plus an optional skull bonded to each sign. Signs and bonds are matched by getLocString when
 * added or removed. update writes a ranked entry onto a sign and sets its bonded skull to that
 * player's head.
 */
package org.BrateDex.Core.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.SkullType;
import org.bukkit.block.Sign;
import org.bukkit.block.Skull;

public class SkullWall implements Serializable
{
	private static final long serialVersionUID = 2736781933607815041L;
	private List<PLocation> signs = new ArrayList<PLocation>();
	private HashMap<PLocation, PLocation> bonds = new HashMap<PLocation, PLocation>();
	
	public List<PLocation> getSigns()
	{
		return signs;
	}
	
	public int size()
	{
		return signs.size();
	}
	
	public void swap(PLocation a, PLocation b)
	{
		if (a.equals(b))
			return;
		for (PLocation s : signs)
			if (s.equals(a))
				a = s;
			else if (s.equals(b))
				b = s;
		Collections.swap(signs, signs.indexOf(a), signs.indexOf(b));
	}
	
	public void addSign(PLocation loc)
	{
		for (PLocation s : signs)
			if (s.getLocString().equals(loc.getLocString()))
				return;
		signs.add(loc);
	}

	public void addBond(PLocation sign, PLocation skull)
	{
		for (PLocation s : signs)
			if (s.equals(sign))
				sign = s;
		
		// A bond is kept only for a sign already on the wall; a second bond for the same sign
		// replaces the first.
		if (signs.contains(sign))
			bonds.put(sign, skull);
	}

	public void removeBond(final PLocation sign)
	{
		// The location may be the bonded sign's or the bonded skull's.
		for (PLocation s : bonds.keySet())
			if (s.getLocString().equals(sign.getLocString()) || bonds.get(s).getLocString().equals(sign.getLocString()))
			{
				bonds.remove(s);
				return;
			}
	}

	public void removeSign(PLocation loc)
	{
		for (int i = 0; i < signs.size(); i++)
			if (signs.get(i).getLocString().equals(loc.getLocString()))
			{
				// Removing the bond first leaves no skull mapped to a sign that has left the wall.
				removeBond(signs.get(i));
				signs.remove(i);
				break;
			}
	}
	
	public PLocation getBond(PLocation sign)
	{
		return bonds.get(sign);
	}
	
	private static final ChatColor[] cols = new ChatColor[] { ChatColor.GOLD, ChatColor.GRAY, ChatColor.BLACK };
	
	public void update(int idx, String name, String time)
	{
		Sign s = (Sign) signs.get(idx).getLocation().getBlock().getState();
		// Ranks 1 to 3 get gold, gray and black numbers; later ranks reuse black, e.g. idx 5
		// prints a black "#6".
		s.setLine(0, cols[idx < cols.length ? idx : cols.length - 1] + "#" + (idx + 1));
		s.setLine(1, "§1" + name);
		// Colons turn black between purple digits, so "1:05" becomes "§51§0:§505".
		s.setLine(2, "§5" + time.replace(":", "§0:§5"));
		s.setLine(3, "");
		s.update(true, false);
		
		if (bonds.containsKey(signs.get(idx)))
		{
			Skull skull = (Skull) bonds.get(signs.get(idx)).getLocation().getBlock().getState();
			skull.setOwner(name);
			skull.setSkullType(SkullType.PLAYER);
			skull.update(true, false);
		}
	}
}
