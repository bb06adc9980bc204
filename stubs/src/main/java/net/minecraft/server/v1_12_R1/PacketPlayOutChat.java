// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutChat implements Packet<Object> {
	private final IChatBaseComponent text;

	public PacketPlayOutChat() { this(null); }

	public PacketPlayOutChat(IChatBaseComponent text) { this.text = text; }

	public String describe() { return text == null ? "" : text.json(); }
}
