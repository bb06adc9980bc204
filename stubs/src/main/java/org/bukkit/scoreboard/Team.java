// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

public class Team {
	private final Scoreboard board;
	private final String name;
	private final Set<String> entries = new LinkedHashSet<>();
	private boolean friendlyInvisibles, friendlyFire = true;
	private String prefix = "", suffix = "";

	Team(Scoreboard board, String name) { this.board = board; this.name = name; }

	public String getName() { return name; }

	/** Adds the entry, taking it out of any other team of the scoreboard. */
	public void addEntry(String e) {
		for (Team t : board.getTeams()) t.entries.remove(e);
		entries.add(e);
	}

	public boolean removeEntry(String e) { return entries.remove(e); }
	public boolean hasEntry(String e) { return entries.contains(e); }
	public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
	public int getSize() { return entries.size(); }
	public boolean canSeeFriendlyInvisibles() { return friendlyInvisibles; }
	public void setCanSeeFriendlyInvisibles(boolean b) { friendlyInvisibles = b; }
	public boolean allowFriendlyFire() { return friendlyFire; }
	public void setAllowFriendlyFire(boolean b) { friendlyFire = b; }
	public String getPrefix() { return prefix; }
	public void setPrefix(String p) { prefix = p; }
	public String getSuffix() { return suffix; }
	public void setSuffix(String s) { suffix = s; }
	public void unregister() { board.unregister(this); }
}
