// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	void sendMessage(String[] messages);

	boolean hasPermission(String node);

	boolean isOp();

	String getName();
}
