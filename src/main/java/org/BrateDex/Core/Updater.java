/*
 * Checks whether a remote plugin jar declares a newer version than the running plugin, and can
 * download that jar over the running plugin's own file. Both paths open a connection to
 * downloadUrl with the core user agent and pass it through follow to reach the final address.
 * checkUpdate loads the whole jar into memory, reads the version line of its plugin.yml, compares
 * it with the running version, sets nv and Core.dwl, and tells online players holding the
 * Parkour.Admin permission. download streams the body to disk. With hide true most console
 * messages are left out.
 */
package org.BrateDex.Core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.libs.jline.internal.InputStreamReader;
import org.bukkit.entity.Player;

public class Updater {

	public static String nv;
	/**
	 * Setting the parkour.updateUrl system property replaces the default address.
	 */
	public static final String downloadUrl = System.getProperty("parkour.updateUrl", "https://dev.bukkit.org/projects/parkour-remastered/files/latest");

	private static final String prefix = "§6[§b§bUpdate§r§6]§f ";
	
	private static HttpURLConnection follow(HttpURLConnection con) throws Exception {
		// Asking for the response code sends the request; while it is 3xx a new connection is
		// opened to the Location header, with the user agent set again.
		while (con.getResponseCode() / 100 == 3) {
		    con = (HttpURLConnection) new URL(con.getHeaderField("Location")).openConnection();
		    con.setRequestProperty("user-agent", Core.useragent);
		}
		return con;
	}

	public static void download() throws Exception {
		Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Building Connection...");
		HttpURLConnection con = (HttpURLConnection)new URL(Updater.downloadUrl).openConnection();
		con.setRequestProperty("user-agent", Core.useragent);
		con = Updater.follow(con);
		Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Fetching data...");
		// The target is the file the Core class was loaded from, so that file is overwritten in
		// place.
		File f = FileUtils.toFile(Core.class.getProtectionDomain().getCodeSource().getLocation());
		try (InputStream in = con.getInputStream(); FileOutputStream fout = new FileOutputStream(f)) {
			byte[] buffer = new byte[12 * 1024];
			int len;
			Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Downloading Update...");
			// Copies up to 12 KiB per read until read reports the end of the stream.
			while ((len = in.read(buffer)) > 0) {
				fout.write(buffer, 0, len);
			}
		}
		Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Reload to apply...");
		Core.dwl = true;
	}

	public static boolean checkUpdate(boolean hide) {
		// With Core.checkUpd false no connection is made and false is returned.
		if (!Core.checkUpd) return false;
		byte[] buff = null;
		try {
			if (!hide) Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Building connection...");
			HttpURLConnection con = (HttpURLConnection)new URL(Updater.downloadUrl).openConnection();
			con.setRequestProperty("user-agent", Core.useragent);
			con = follow(con);
			// The buffer is sized from content-length; without that header parseInt fails, the
			// general catch below takes it, and with buff still null false is returned.
			int size = Integer.parseInt(con.getHeaderField("content-length"));
			if (!hide) Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Fetching data...");
			InputStream in = con.getInputStream();
			byte[] mem = new byte[size];
			// A single read may return only part of the body
			int off = 0;
			while (off < size) {
				int r = in.read(mem, off, size - off);
				if (r < 0) break;
				off += r;
			}
			in.close();
			if (!hide) Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Fetching latest version...");
			JarInputStream jin = new JarInputStream(new ByteArrayInputStream(mem));
			ZipEntry e;
			while ((e = jin.getNextEntry()) != null) {
				// The first entry whose name contains plugin.yml is read, from that entry only.
				if (e.getName().contains("plugin.yml")) {
					buff = IOUtils.toByteArray(jin);
					break;
				}
			}
			jin.close();
		}catch(IOException ex) {
			if (!hide) Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Failed to build connection or download .jar");
			ex.printStackTrace();
			return false;
		}catch(Exception ex) {
			if (!hide) ex.printStackTrace();
		}
		if (buff == null) {
			if (!hide) Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "Failed to fetch data.");
			return false;
		}
		boolean upd = false;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buff)));
			String l;
			// Stops at the first line containing version; "version: 1.10" becomes "1.10" after the
			// trimming below.
			while ((l = reader.readLine()) != null && !l.contains("version")) {}
			reader.close();
			l = l.trim().replace("version:", "").trim();
			String v = Core.core.getDescription().getVersion();
			// Compared part by part, a missing part counting as 0: 1.10 is newer than 1.9, 2 than 1.0.1.
			String[] ln = l.split("[.,]"), vn = v.split("[.,]");
			int c = 0;
			for (int i = 0; i < Math.max(ln.length, vn.length); i++) {
				int d = Integer.compare(i < ln.length ? Integer.parseInt(ln[i]) : 0, i < vn.length ? Integer.parseInt(vn[i]) : 0);
				// Latest 1.2 against running 1.2.1 compares 0, 0, then 0 against 1, so c = -1 and
				// no update is reported.
				c = c == 0 ? d : c;
			}
			upd = c > 0;
			if (upd) {
				Updater.nv = l.replace("version:", "").trim();
				Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix + "§cNewer version available for download!");
				for (Player p : Bukkit.getOnlinePlayers()) {
					if (p.hasPermission("Parkour.Admin")) {
						p.sendMessage(Core.prefix + Core.messages.get("UPDATE_BROADCAST").replaceAll("\\{vnew\\}", Updater.nv));
					}
				}
				Core.dwl = false;
			}else {
				Updater.nv = v;
				if (!hide) Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix+ "§aYou are using the latest version!");
				Core.dwl = true;
			}
		}catch(IOException ex) {
			if (!hide) Bukkit.getConsoleSender().sendMessage(Core.prefix + prefix+ "Failed to compare versions.");
		}
		return upd;
	}
}
