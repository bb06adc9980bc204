// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package net.minecraft.server.v1_12_R1;

public class PlayerConnection {
	private final String name;

	public PlayerConnection(String name) { this.name = name; }

	/** Prints "[NAME] packet TYPE what". */
	public void sendPacket(Packet<?> p) { standin.Host.get().print("[" + name + "] packet " + p.getClass().getSimpleName() + " " + p.describe()); }
}
