/*
 * Sends a player a help listing of the course subcommands, framed by a header of '=' around "Help"
 * and a matching footer. Entries tagged with "{A}" are shown only to admins, with the tag removed.
 */
package org.BrateDex.Commands;

import org.BrateDex.Core.Core;
import org.bukkit.entity.Player;

public class Help {

	public static final String[] cmds = { "§c/course create <Name> §b-> " + Core.messages.get("CMD_CREATE"),
			"§c/course setup §b-> " + Core.messages.get("CMD_SETUP"),
			"§c/course remove <Name> §b-> " + Core.messages.get("CMD_REMOVE"),
			"§c/course settings §b-> " + Core.messages.get("CMD_SETTINGS"),
			"§c/course stats <Name> §b-> " + Core.messages.get("CMD_STATS"),
			"§c/course state <Name> §b-> " + Core.messages.get("CMD_STATE"),
			"§c/course firew §b-> " + Core.messages.get("CMD_RANDOMFIRE"),
			"{A}§c/course update §b-> " + Core.messages.get("CMD_UPDATE"),
			"§c/course import <expoInfo> §b-> " + Core.messages.get("CMD_IMPORT"),
			"§c/course paste §b->" + Core.messages.get("CMD_PASTE") };

	private static String getBox() {
		// The header width comes from the second entry, minus the prefix length, halved for each
		// side. For example, a 50-character entry and a 10-character prefix give 20 '=' on each
		// side. The lengths include the § colour codes.
		int longest = cmds[1].length();

		String theme = "Help";
		String filler = "=";

		String r = Core.prefix;

		longest -= r.length();

		longest = Math.floorDiv(longest, 2);

		for (int i = 0; i < longest; i++) {
			r += filler;
		}
		r += theme;
		for (int i = 0; i < longest; i++) {
			r += filler;
		}

		return r;

	}

	/**
	 * Returns c repeated times times. Any count of 1 or less still yields one character, and
	 * Multiply('=', 3) gives "===".
	 */
	private static String Multiply(char c, int times) {
		String s = c + "";
		for (int i = 1; i < times; i++) {
			s += c;
		}
		return s;
	}

	public static void help(Player p) {
		p.sendMessage(getBox());
		for (String s : cmds) {
			// Tagged entries reach only holders of "Parkour.Admin". Untagged entries reach
			// everyone.
			if (s.contains("{A}") && p.hasPermission("Parkour.Admin")) {
				p.sendMessage(s.replace("{A}", ""));

			} else if (!s.contains("{A}")) {
				p.sendMessage(s);
			}
		}
		// The footer is nine characters shorter than the second entry, colour codes included.
		p.sendMessage(Multiply('=', cmds[1].length() - 9));

	}

}
