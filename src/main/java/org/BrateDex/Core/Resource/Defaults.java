package org.BrateDex.Core.Resource;

import java.util.HashMap;

/**
 * The settings and block actions a new course starts with. Callers change what they get, so
 * each getter hands out a new copy.
 */
public class Defaults {
	private static final HashMap<String, Object> settings = new HashMap<String, Object>();
	private static final HashMap<String, HashMap<String, Object>> blocks = new HashMap<String, HashMap<String, Object>>();

	public static void load() {
		settings.put("TPBACKONFINISH", true);
		settings.put("TPBACKDELAY", 0);
		settings.put("MAX_TRYS", 0);
		// "O" and a key of ConfigLoader.rewardOpts: ONone, OOneInAll or OAll
		settings.put("REWARD_SELECTION", "OAll");
		settings.put("RESPAWN_ITEM", true);
		settings.put("LEAVE_ITEM", true);
		settings.put("HITEM", true);
		settings.put("FORCE", 0);
		settings.put("COSTS", 0);
		settings.put("SSPEED", 0);
		settings.put("SRATE", 1);
		settings.put("Y-LIMIT", 0);
		// Filled by put like the JSONObject of ActionDescription.json, so both iterate alike.
		blocks.put("death_block", block("STATIONARY_LAVA"));
		blocks.put("launch", block("TNT"));
		blocks.get("launch").put("HEIGHT", 8);
		blocks.put("speed", block("EMERALD_BLOCK"));
	}

	private static HashMap<String, Object> block(String type) {
		HashMap<String, Object> b = new HashMap<String, Object>();
		b.put("TYPE", type);
		b.put("DAMAGE", 0);
		return b;
	}

	public static HashMap<String, Object> getDefSettings() {
		return new HashMap<String, Object>(settings);
	}

	public static HashMap<String, HashMap<String, Object>> getDefBlocks() {
		HashMap<String, HashMap<String, Object>> r = new HashMap<String, HashMap<String, Object>>();
		for (String action : blocks.keySet())
			r.put(action, new HashMap<String, Object>(blocks.get(action)));
		return r;
	}
}
