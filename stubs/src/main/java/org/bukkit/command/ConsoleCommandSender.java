// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.command;

/** The console: it has every permission and prints what it is sent as "[console] text". */
public class ConsoleCommandSender implements CommandSender {
	public void sendMessage(String m) { for (String l : String.valueOf(m).split("\n", -1)) standin.Host.get().print("[console] " + l); }
	public void sendMessage(String[] m) { for (String s : m) sendMessage(s); }
	public boolean hasPermission(String node) { return true; }
	public boolean isOp() { return true; }
	public String getName() { return "CONSOLE"; }
}
