// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package net.minecraft.server.v1_12_R1;

/** A packet to a client; the stand-in prints what is sent. */
public interface Packet<T> {
	/** What the stand-in prints after the packet's name. */
	String describe();
}
