// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.event.inventory;

public enum InventoryAction { NOTHING, PICKUP_ALL, PICKUP_HALF, PICKUP_ONE, PLACE_ALL, MOVE_TO_OTHER_INVENTORY }
