/*
 * Lets a player who has a course open in MainMenu edit that course's skull wall by acting on
 * blocks in the world. edit puts the course's SkullWall into the static editing map. From then on
 * that player's right-clicks, block breaks and placements change the wall, and their commands are
 * blocked. Chatting "ok" writes the wall back to the course and reopens Settings. A right-clicked
 * sign is held in latest as a pending pick: a skull clicked or placed next is bonded to it, and a
 * second clicked sign is swapped with it. After each change to the sign list, updateSigns rewrites
 * every sign's number.
 */
package org.Pelbezo.Maps.Properties;

import java.util.HashMap;

import net.minecraft.server.v1_12_R1.PacketPlayOutCloseWindow;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Resource.SkullWall;
import org.BrateDex.Handlers.ParkourFinishEvent;
import org.Pelbezo.Maps.Setup.MainMenu;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.block.Skull;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class SkullwallSetup implements Listener{

	public static HashMap<Player, SkullWall> editing = new HashMap<Player, SkullWall>();
	private static HashMap<Player, PLocation> latest = new HashMap<Player, PLocation>();
	
	private static final void updateSigns(Player p){
		int i = 0;
		for(PLocation signp:editing.get(p).getSigns()){
			Sign s = (Sign)signp.getLocation().getBlock().getState();
			++i;
			s.setLine(1, "#" + i);
			s.setLine(0, "");
			s.setLine(2, "");
			s.setLine(3, "");
			s.update(true, false);
		}
	}
	
	public static void edit(Player p){
		Parkour course = MainMenu.editing.get(p);
		// A player who is already editing keeps their current working wall instead of getting the
		// course's wall again.
		if(!editing.containsKey(p)){
			editing.put(p, course.getSkullWall());
		}
		
		// The message is one string with "_n" marking line breaks, and each part is sent as its
		// own chat line.
		String[] msgs = Core.messages.get("SKULL_EDITMSG").split("_n");
		
		for(int i = 0; i < msgs.length; i++){
			p.sendMessage(Core.prefix + msgs[i]);
		}
		
		p.closeInventory();
		
		updateSigns(p);
	}
	
	@EventHandler
	public void onCmdPreProc(PlayerCommandPreprocessEvent e){
		if(!editing.containsKey(e.getPlayer())){
			return;
		}
		e.setCancelled(true);
		Player p = e.getPlayer();
		String[] msgs = Core.messages.get("SKULL_EDITMSG").split("_n");
		for(int i = 0; i < msgs.length; i++){
			p.sendMessage(Core.prefix + msgs[i]);
		}
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e){
		if(!editing.containsKey(e.getPlayer())){
			return;
		}
		// Only "ok" ends editing; any other chat passes through. The wall is written back before
		// Settings reopens, on the main thread, since chat comes in on its own thread.
		if(e.getMessage().equalsIgnoreCase("ok")){
			e.setCancelled(true);
			final Player p = e.getPlayer();
			Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable(){
				public void run(){
					// A second "ok" before this ran finds editing over.
					if(!editing.containsKey(p))return;
					MainMenu.editing.get(p).setSkullWall(
							editing.get(p));
					Settings.gui(p, MainMenu.editing.get(p));
					editing.remove(p);
					latest.remove(p);
					Bukkit.getPluginManager().callEvent(new ParkourFinishEvent(MainMenu.editing.get(p)));
				}
			});
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e){
		Player p = e.getPlayer();
		if(e.getAction() != Action.RIGHT_CLICK_BLOCK){
			return;
		}
		if(!editing.containsKey(p)){
			return;
		}
		
		// A skull click only counts after a sign has been picked; it bonds that sign to the
		// clicked skull and clears the pick.
		if(e.getClickedBlock().getType() == Material.SKULL){
			if(!latest.containsKey(p)){
				return;
			}
			editing.get(p).addBond(
					latest.get(p),
					new PLocation(e.getClickedBlock().getLocation())
					);
			latest.remove(p);
		}else if(e.getClickedBlock().getType() == Material.WALL_SIGN || e.getClickedBlock().getType() == Material.SIGN_POST){
			// On a second sign click the wall swaps the picked sign with this one, and all labels
			// are redrawn from the new order.
			if(latest.containsKey(p)){
				PLocation ne = new PLocation(e.getClickedBlock().getLocation());
				PLocation ol = latest.get(p);
				SkullWall w = editing.get(p);
				w.swap(ol, ne);
				latest.remove(p);
				updateSigns(p);
			}else{
				PLocation l = new PLocation(e.getClickedBlock().getLocation());
				latest.put(p, l);
			}
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e){
		Player p = e.getPlayer();
		if(!editing.containsKey(p)){
			return;
		}
		if(e.getBlock().getState() instanceof Sign){
			editing.get(p).removeSign(
					new PLocation(e.getBlock().getLocation())
					);
			// The pick is compared by location string and dropped only if it is the sign just
			// broken.
			if(latest.containsKey(p)){
				if(new PLocation(e.getBlock().getLocation()).getLocString().equals(latest.get(p).getLocString())){
					latest.remove(p);
				}
			}
			// Remaining signs are relabelled from list order, so breaking #2 of three turns the
			// old #3 into #2.
			updateSigns(p);
		}else if(e.getBlock().getState() instanceof Skull){
			editing.get(p).removeBond(
					new PLocation(e.getBlock().getLocation()));
		}
	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e){
		Player p = e.getPlayer();
		if(!editing.containsKey(p)){
			return;
		}
		if(e.getBlock().getState() instanceof Sign){
			Sign s = (Sign)e.getBlock().getState();
			PacketPlayOutCloseWindow window = new PacketPlayOutCloseWindow();
			CraftPlayer cp = (CraftPlayer)p;
			cp.getHandle().playerConnection.sendPacket(window);
			if(latest.containsKey(p)){
				latest.remove(p);
			}
			// The limit is checked before adding, so placement never takes a wall past 10 signs;
			// an eleventh is refused and the block is not placed.
			if(editing.get(p).getSigns().size() == 10){
				p.sendMessage(Core.prefix + Core.messages.get("SKULL_LIMIT"));
				e.setCancelled(true);
				return;
			}
			PLocation sign = new PLocation(e.getBlock().getLocation());
			editing.get(p).addSign(sign);
			// The new sign is last in the list, so its label is the new size: with three signs
			// already, it reads "#4".
			s.setLine(1, "#" + editing.get(p).getSigns().size());
			s.update(true, false);
		}else if(e.getBlock().getState() instanceof Skull){
			if(latest.containsKey(p)){
				editing.get(p).addBond(
						latest.get(p),
						new PLocation(e.getBlock().getLocation())
						);
				latest.remove(p);
			}
		}
	}
	
}
