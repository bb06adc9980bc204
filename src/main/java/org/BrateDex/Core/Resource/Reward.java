/*
 * Defines the reward kinds a course can grant, each with default settings and an id, and builds
 * the menu icons for picking them. A type's id is also its index in the array built by
 * getRewardItems. getType uses that index to turn a clicked icon back into a type, and getItem
 * uses it to show non-item rewards by icon. ITEM rewards are instead rebuilt from their settings.
 */
package org.BrateDex.Core.Resource;

import java.io.Serializable;
import java.util.HashMap;

import org.BrateDex.Core.Core;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Reward implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public enum RewardType implements Serializable
	{
		/**
		 * Keys and values pair up by position. ITEM's ENCHANTS default holds one entry of name,
		 * level and the flag passed to addEnchant. The last argument is the id that indexes
		 * getRewardItems.
		 */
		ITEM(new String[] { "TYPE", "AMOUNT", "ENCHANTS", "DAMAGE" }, new Object[] { Material.DIAMOND.toString(), 1, new Object[][] { { Enchantment.ARROW_INFINITE.getName(), 1, true } }, 0 }, 2), EXPERIENCE(new String[] { "AMOUNT" }, new Object[] { 20 }, 1), LEVEL(new String[] { "AMOUNT" }, new Object[] { 2 }, 3), COMMAND(new String[] { "COMMAND" }, new Object[] { "/tellraw {plr} {\"text\":\"" + Core.prefix + "Congratulatios!\"}" }, 0), VAULT(new String[] { "MONEY" }, new Object[] { 5 }, 4);
		
		private static final long serialVersionUID = 1L;
		private final HashMap<String, Object> settings = new HashMap<String, Object>();
		private int id;
		
		private RewardType(String[] keys, Object[] values, int type)
		{
			for (int j = 0; j < keys.length; j++)
				settings.put(keys[j], values[j]);
			id = type;
		}
		
		public int getId()
		{
			return id;
		}
		
		public HashMap<String, Object> getSettings()
		{
			// HashMap.clone is shallow, so nested values such as the ENCHANTS array are shared
			// with the enum's defaults.
			return (HashMap<String, Object>) settings.clone();
		}
		
		public static ItemStack[] getRewardItems()
		{
			// Each icon's slot equals its type's id, e.g. ITEM has id 2 and lands in r[2]; the
			// icons are rebuilt with display names from Core.messages on every call.
			ItemStack[] r = new ItemStack[values().length];
			ItemStack cmd = new ItemStack(Material.COMMAND);
			ItemMeta m = cmd.getItemMeta();
			m.setDisplayName(Core.messages.get("REWTYPE_COMMAND"));
			cmd.setItemMeta(m);
			r[0] = cmd;
			ItemStack exp = new ItemStack(Material.EXP_BOTTLE);
			m = exp.getItemMeta();
			m.setDisplayName(Core.messages.get("REWTYPE_EXP"));
			exp.setItemMeta(m);
			r[1] = exp;
			ItemStack item = new ItemStack(Material.STONE);
			m = item.getItemMeta();
			m.setDisplayName(Core.messages.get("REWTYPE_ITEM"));
			item.setItemMeta(m);
			r[2] = item;
			ItemStack lvl = new ItemStack(Material.EXP_BOTTLE);
			m = lvl.getItemMeta();
			m.setDisplayName(Core.messages.get("REWTYPE_LVL"));
			lvl.setItemMeta(m);
			r[3] = lvl;
			ItemStack val = new ItemStack(Material.CHEST);
			m = val.getItemMeta();
			m.setDisplayName(Core.messages.get("REWTYPE_VAULT"));
			val.setItemMeta(m);
			r[4] = val;
			return r;
		}
		
		public static RewardType getType(ItemStack item)
		{
			ItemStack[] itms = getRewardItems();
			// Order matches the items built in getRewardItems, not the enum order
			for (int i = 0; i < itms.length; i++)
				if (itms[i].equals(item))
					return new RewardType[] { COMMAND, EXPERIENCE, ITEM, LEVEL, VAULT }[i];
			return null;
		}
	}
	
	private HashMap<String, Object> settings = null;
	private final RewardType type;

	public HashMap<String, Object> getSettings()
	{
		return settings;
	}

	public void setSettings(HashMap<String, Object> settings)
	{
		this.settings = settings;
	}

	public Reward(RewardType type)
	{
		this.type = type;
		// settings is still null here, so every new Reward starts with a copy of its type's
		// defaults.
		if (settings == null)
			settings = this.type.getSettings();
	}

	public RewardType getType()
	{
		return type;
	}
	
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("Type-ID:" + type.id + "\n");
		b.append(" Settings: " + settings);
		b.append("\n\n");
		return b.toString();
	}
	
	@SuppressWarnings("deprecation")
	public ItemStack getItem()
	{
		// Id 2 is ITEM: with the defaults this yields one diamond, damage 0, with Infinity at
		// level 1 and the display name "§fItem".
		if (type.id == 2)
		{
			HashMap<String, Object> set = getSettings();
			
			Material type = Material.getMaterial(set.get("TYPE").toString());
			int amount = Integer.parseInt(set.get("AMOUNT").toString());
			short damage = Short.parseShort(set.get("DAMAGE").toString());
			Object[][] enchs = (Object[][]) set.get("ENCHANTS");
			
			ItemStack item = new ItemStack(type);
			ItemMeta m = item.getItemMeta();
			m.setDisplayName("§fItem");
			for (Object[] eInfo : enchs)
				m.addEnchant(Enchantment.getByName(eInfo[0].toString()), Integer.parseInt(eInfo[1].toString()), (Boolean) eInfo[2]);
			item.setItemMeta(m);
			item.setDurability(damage);
			item.setAmount(amount);
			
			return item;
		}else
			return RewardType.getRewardItems()[type.id];
	}
}
