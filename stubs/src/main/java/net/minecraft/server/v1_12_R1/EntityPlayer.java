// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package net.minecraft.server.v1_12_R1;

public class EntityPlayer {
	public final PlayerConnection playerConnection;

	public EntityPlayer(String name) { playerConnection = new PlayerConnection(name); }
}
