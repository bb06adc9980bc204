// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.craftbukkit.libs.jline.internal;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** The server's bundled reader: here simply java.io.InputStreamReader. */
public class InputStreamReader extends java.io.InputStreamReader {
	public InputStreamReader(InputStream in) { super(in); }

	public InputStreamReader(InputStream in, String charset) throws UnsupportedEncodingException { super(in, charset); }
}
