// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event;

/** Only a marker here: the stand-in dispatches events to the registered listeners by reflection. */
public class HandlerList {}
