// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutCloseWindow implements Packet<Object> {
	private final int window;

	public PacketPlayOutCloseWindow() { this(0); }

	public PacketPlayOutCloseWindow(int window) { this.window = window; }

	public String describe() { return "window " + window; }
}
