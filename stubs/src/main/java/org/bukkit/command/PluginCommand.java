// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command of a plug-in's plugin.yml. */
public class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;

	public PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }

	public Plugin getPlugin() { return owner; }
	public CommandExecutor getExecutor() { return executor; }
	public void setExecutor(CommandExecutor e) { executor = e; }

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		// Returns false for a disabled owner, where Bukkit's PluginCommand throws
		// CommandException.
		if (!owner.isEnabled()) return false;
		if (permission != null && !sender.hasPermission(permission)) {
			sender.sendMessage("\u00A7cI'm sorry, but you do not have permission to perform this command.");
			return true;
		}
		CommandExecutor e = executor != null ? executor : owner instanceof CommandExecutor ? (CommandExecutor) owner : null;
		boolean ok = e != null && e.onCommand(sender, this, label, args);
		if (!ok && usageMessage.length() > 0) for (String l : usageMessage.replace("<command>", label).split("\n")) sender.sendMessage(l);
		return ok;
	}
}
