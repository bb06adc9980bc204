/*
 * Hands out parkour course rewards to players. grant applies one reward according to its type id.
 * all grants the course rewards and the rewards of every checkpoint reached so far. choose runs
 * command rewards at once, turns the others into display items and opens a page; the player's pick
 * is then granted by parsing the amount back out of the item's display name.
 */
package org.Pelbezo.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Input;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Resource.Reward;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RewardSelect {
	
	public static void grant(Player p,Reward r){
		HashMap<String,Object> set=r.getSettings();
		ItemStack[] items=null;
		// While the player is on a course, item rewards go into the stored array from
		// Parkour.backCont instead of the live inventory.
		if(Parkour.playing.containsKey(p)){
			items=Parkour.backCont.get(p);
		}
		// Type ids: 0 runs a console command, 1 gives experience points, 2 gives an item, 3 gives
		// levels and 4 gives money through an eco give console command.
		if(r.getType().getId()==1){
			int am=Integer.parseInt(set.get("AMOUNT").toString());
			p.giveExp(am);
		}
		else if(r.getType().getId()==0){
			String cmd=set.get("COMMAND").toString();
			// The first character is dropped, so /give {plr} diamond runs as give followed by the
			// player's name and diamond.
			Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(),(cmd.substring(1)).replace("{plr}", p.getName()));
	
		}else if(r.getType().getId()==3){
			int am=Integer.parseInt(set.get("AMOUNT").toString());
			p.giveExpLevels(am);
		}
		else if(r.getType().getId()==4){
			int am=Integer.parseInt(set.get("MONEY").toString());
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(),"eco give "+p.getName()+" "+am);
		}
		else if(r.getType().getId()==2){
			// The item fills the first null slot only. If there is no null slot, the item is not
			// placed.
			if(items!=null){
				for(int i=0;i<items.length;i++){
					if(items[i]==null){
						items[i]=r.getItem();
						break;
					}
				}
			}
			else{
				p.getInventory().addItem(r.getItem());
			}
		}
	}
	private static ItemStack[] getItems(Parkour course,Player p){
		List<Reward> rewards=new ArrayList<Reward>(course.getRew());
		// A checkpoint counts when its index in getCPs is at most currentCp. With currentCp 2,
		// checkpoints 0, 1 and 2 count, and a key that getCPs does not contain has index -1, so it
		// always counts.
		int cpidx=Parkour.currentCp.get(p)+1;
		for(PLocation key:course.getCPSafe().keySet()){
			if(cpidx>course.getCPs().indexOf(key)){
				rewards.addAll(course.getCPSafe().get(key));
			}
		}
		// The array has one slot per reward. A COMMAND reward runs right away and i-- lets the
		// next reward reuse its slot, so trailing slots can stay null.
		ItemStack[] re=new ItemStack[rewards.size()];
		int i=0;
		for(Reward r : rewards){
			HashMap<String,Object> set=r.getSettings();
			switch(r.getType()){
			case ITEM:
				Material type=Material.getMaterial(set.get("TYPE").toString());
				int amount=Integer.parseInt(set.get("AMOUNT").toString());
				short damage=Short.parseShort(set.get("DAMAGE").toString());
				// Each enchant row holds a name, a level and Bukkit's ignore-level-restriction
				// flag.
				Object[][] enchs=(Object[][])set.get("ENCHANTS");
				ItemStack item=new ItemStack(type);
				ItemMeta m=item.getItemMeta();
				// §f and §a are Minecraft colour codes. choose reads the amount after the prefix
				// "§f" + label + " : §a", so a label of Levels gives §fLevels : §a5 and a
				// 13-character prefix before the 5.
				m.setDisplayName("§f"+Core.messages.get("REWTYPE_ITEM"));
				for(Object[] eInfo:enchs){
					m.addEnchant(Enchantment.getByName(eInfo[0].toString()), Integer.parseInt(eInfo[1].toString()), Boolean.valueOf(eInfo[2].toString()));
				}
				item.setItemMeta(m);
				item.setDurability(damage);
				item.setAmount(amount);
				re[i]=item;
				break;
			case EXPERIENCE:
				ItemStack exp=new ItemStack(Material.EXP_BOTTLE);
				m=exp.getItemMeta();
				m.setDisplayName("§f"+Core.messages.get("REWTYPE_EXP")+" : §a"+Integer.parseInt(set.get("AMOUNT").toString()));
				exp.setItemMeta(m);
				re[i]=exp;
				break;
			case LEVEL:
				ItemStack lvl=new ItemStack(Material.EXP_BOTTLE);
				m=lvl.getItemMeta();
				m.setDisplayName("§f"+Core.messages.get("REWTYPE_LVL")+" : §a"+Integer.parseInt(set.get("AMOUNT").toString()));
				lvl.setItemMeta(m);		
				re[i]=lvl;
				break;
			case COMMAND:
				String cmd=set.get("COMMAND").toString();
				cmd=cmd.replace("{plr}",p.getName()).replaceFirst("/","");
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
				i--;
				break;
			case VAULT:
				ItemStack vlt=new ItemStack(Material.CHEST);
				m=vlt.getItemMeta();
				m.setDisplayName("§f"+Core.messages.get("REWTYPE_VAULT")+" : §a"+Integer.parseInt(set.get("MONEY").toString()));
				vlt.setItemMeta(m);
				re[i]=vlt;
				break;
			default:
				break;
			
			}
			i++;
		}
		return re;
	}
	
	public static void all(Player p,Parkour course){
		List<Reward> rewards=course.getRew();
		for(Reward r:rewards){
				grant(p,r);
			}
		// Uses the same checkpoint rule as getItems and needs a currentCp entry for the player.
		int cpidx=Parkour.currentCp.get(p)+1;
		
		for(PLocation key:course.getCPSafe().keySet()){
			if(cpidx>course.getCPs().indexOf(key)){
				for(Reward r:course.getCPSafe().get(key)){
					grant(p,r);
				}
			}
		}
	}
	
	public static void choose(final Player p,Parkour course){
		final ItemStack[] items=getItems(course,p);
		// The items are built, and command rewards run, before the page opens. The callback reads
		// the pick from Input.option and does nothing when it is null.
		Input.page(p,Core.messages.get("END_TITLE"),new Callable<Void>(){
			@Override
			public Void call(){
				p.closeInventory();
				ItemStack sel=Input.option.get(p);
				if(sel==null){
					return null;
				}else if(sel.getItemMeta().getDisplayName().contains(Core.messages.get("REWTYPE_LVL"))){
					// The amount is the display name after the fixed prefix that getItems wrote.
					// Any pick that matches none of the labels, such as an item reward, is handed
					// over as the item itself.
					int am=Integer.parseInt(sel.getItemMeta().getDisplayName().substring((("§f"+Core.messages.get("REWTYPE_LVL")+" : §a").length())));
					p.giveExpLevels(am);
				}else if(sel.getItemMeta().getDisplayName().contains(Core.messages.get("REWTYPE_EXP"))){
					int am=Integer.parseInt(sel.getItemMeta().getDisplayName().substring((("§f"+Core.messages.get("REWTYPE_EXP")+" : §a").length())));
					p.giveExp(am);
				}
				else if(sel.getItemMeta().getDisplayName().contains(Core.messages.get("REWTYPE_VAULT"))){
					int am=Integer.parseInt(sel.getItemMeta().getDisplayName().substring((("§f"+Core.messages.get("REWTYPE_VAULT")+" : §a").length())));
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(),"eco give "+p.getName()+" "+am);
				}
				else{
					p.getInventory().addItem(sel);
				}
				return null;
			}
			
		},items,false);
	}
}
