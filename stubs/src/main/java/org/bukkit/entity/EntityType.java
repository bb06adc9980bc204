// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.entity;

public enum EntityType { PLAYER, DROPPED_ITEM, FIREWORK }
