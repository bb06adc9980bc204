// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package net.minecraft.server.v1_12_R1;

/** A chat component, kept here as its JSON text. */
public interface IChatBaseComponent {
	String json();

	class ChatSerializer {
		public static IChatBaseComponent a(final String json) {
			if (json == null) return null;
			return new IChatBaseComponent() {
				public String json() { return json; }
			};
		}
	}
}
