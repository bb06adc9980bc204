// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
	private final String name;
	protected String description = "", usageMessage, permission;
	private List<String> aliases = new ArrayList<>();

	protected Command(String name) {
		this.name = name;
		usageMessage = "/" + name;
	}

	public abstract boolean execute(CommandSender sender, String label, String[] args);

	public String getName() { return name; }
	/**
	 * Always the name here; Bukkit's Command keeps a separate label that setLabel can change.
	 */
	public String getLabel() { return name; }
	public List<String> getAliases() { return aliases; }
	public Command setAliases(List<String> a) { aliases = new ArrayList<>(a); return this; }
	public String getDescription() { return description; }
	public Command setDescription(String d) { description = d == null ? "" : d; return this; }
	public String getUsage() { return usageMessage; }
	public Command setUsage(String u) { usageMessage = u == null ? "" : u; return this; }
	public String getPermission() { return permission; }
	public void setPermission(String p) { permission = p; }
}
