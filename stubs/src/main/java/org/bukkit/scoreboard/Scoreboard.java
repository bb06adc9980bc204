// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Teams only. */
public class Scoreboard {
	private final Map<String, Team> teams = new LinkedHashMap<>();

	public Team getTeam(String name) { return teams.get(name); }

	public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
		Team t = new Team(this, name);
		teams.put(name, t);
		return t;
	}

	public Set<Team> getTeams() { return new java.util.LinkedHashSet<>(teams.values()); }

	public Team getEntryTeam(String entry) {
		for (Team t : teams.values()) if (t.hasEntry(entry)) return t;
		return null;
	}

	void unregister(Team t) { teams.remove(t.getName()); }
}
