/*
 * Checks one player's position each tick against their course: it moves the checkpoint index
 * forward, finds the block action underfoot, treats a drop below Y-LIMIT or a death block as a
 * fall, and starts the finish on the FINISH block. Parkour.playing, Parkour.currentCp,
 * ParkourHandler.finished and ParkourHandler.timeout are shared static maps keyed by the player.
 * trys lives in this object, so it counts falls only for as long as this object is scheduled.
 */
package org.BrateDex.Handlers;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.BrateDex.Core.Core;
import org.BrateDex.Core.Resource.PLocation;
import org.BrateDex.Core.Resource.Parkour;
import org.BrateDex.Core.Resource.Reward;
import org.Pelbezo.Maps.RewardSelect;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

/**
 * Runs a player's course, once a tick from join() until leave() cancels it: checkpoints, falls,
 * block actions and the finish.
 */
public class ParkourThread implements Runnable {
	private final Player p;
	private int trys = 0;

	public ParkourThread(Player p) {
		this.p = p;
	}

	@Override
	public void run() {
		Parkour course = Parkour.playing.get(p);
		// Once finished holds the player, run does nothing more, so finish() fires only once even
		// though the player stays on the finish block until the delayed task runs.
		if (course == null || ParkourHandler.finished.containsKey(p))
			return;
		HashMap<String, Object> set = course.getSettings();
		// Comparing block strings makes any point inside a checkpoint's or the finish's block
		// count: 3.5 64 0.5 and 3.9 64 0.1 both give "world, 3, 64, 0".
		String at = new PLocation(p.getLocation()).getLocString();
		// The player stands on the block under the feet, or in a liquid at the feet.
		Block on = p.getLocation().getBlock();
		if (!on.isLiquid())
			on = on.getRelative(BlockFace.DOWN);
		List<PLocation> cps = course.getCPs();
		// The search starts after the current index, which is -1 before any checkpoint, so only
		// later checkpoints count, and a jump past several of them sets the index to the one
		// reached.
		for (int i = Parkour.currentCp.get(p) + 1; i < cps.size(); i++) {
			if (cps.get(i).getLocString().equals(at)) {
				Parkour.currentCp.put(p, i);
				List<Reward> rews = course.getCPReward(p);
				if (rews != null)
					for (Reward r : rews)
						RewardSelect.grant(p, r);
				p.sendMessage(Core.prefix + Core.messages.get("CP_REACHED"));
				break;
			}
		}
		String action = null;
		for (String a : course.getBAs().keySet()) {
			HashMap<String, Object> ba = course.getBAs().get(a);
			// There is no break, so when several actions match the block, the last one the keySet
			// hands out wins.
			if (on.getType().name().equals(ba.get("TYPE").toString()) && on.getData() == Integer.parseInt(ba.get("DAMAGE").toString()))
				action = a;
		}
		// Y-LIMIT is 0 in Defaults, so being at y -1 counts as a fall.
		if (p.getLocation().getY() < (Integer) set.get("Y-LIMIT") || "death_block".equals(action)) {
			fall(course);
			return;
		}
		// An action fires once, until the player has left its block.
		if (action == null) {
			ParkourHandler.timeout.remove(p);
		} else if (!ParkourHandler.timeout.containsKey(p)) {
			ParkourHandler.timeout.put(p, true);
			if (action.equals("launch")) {
				int height = Integer.parseInt(course.getBAs().get(action).get("HEIGHT").toString());
				// FORCE 0, the default, gives no horizontal push; FORCE 5 would scale the look
				// direction by 0.5.
				Vector v = p.getLocation().getDirection().multiply((Integer) set.get("FORCE") / 10.0);
				// A height of 8 gives sqrt(1.28), about 1.13, and a slime stack of 5 gives
				// sqrt(0.8), about 0.89, which are the velocities the tests expect.
				v.setY(Math.sqrt(0.16 * height));
				p.setVelocity(v);
			} else if (action.equals("speed") && (Integer) set.get("SSPEED") > 0) {
				// With SRATE 1, a walk speed of 0.2 doubles to 0.4; the delayed task puts
				// normSpeed back after SSPEED ticks.
				p.setWalkSpeed(ParkourHandler.normSpeed * (1 + (Integer) set.get("SRATE")));
				Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {
					@Override
					public void run() {
						p.setWalkSpeed(ParkourHandler.normSpeed);
					}
				}, (Integer) set.get("SSPEED"));
			}
		}
		PLocation fin = (PLocation) set.get("FINISH");
		if (fin != null && fin.getLocString().equals(at))
			finish(course, set);
	}

	private void fall(Parkour course) {
		// MAX_TRYS 0 means there is no limit; with 3, the third fall ends the run.
		trys++;
		int max = (Integer) course.getSettings().get("MAX_TRYS");
		if (max > 0 && trys >= max) {
			Parkour.quitted.put(p, true);
			course.leave(p);
			p.sendMessage(Core.prefix + Core.messages.get("MAXTRYS_REACHED"));
			return;
		}
		int cp = Parkour.currentCp.get(p);
		// Without the checkpoint's fallback flag the player drops back to no checkpoint; getCPFall
		// is looked up by PLocation's value-based equals and hashCode.
		if (cp != -1 && !Boolean.TRUE.equals(course.getCPFall().get(course.getCPs().get(cp))))
			Parkour.currentCp.put(p, -1);
		course.reset(p);
	}

	private void finish(final Parkour course, final HashMap<String, Object> set) {
		ParkourHandler.finished.put(p, System.currentTimeMillis());
		// testing is read now, so the reward decision uses the state at the finish, not the state
		// after the delay.
		final boolean test = course.testing;
		if (test)
			course.tested = true;
		for (FireworkEffect effect : course.getFireworks()) {
			// An effect whose first colour is RGB 1,1,1 marks a random firework.
			if (effect.getColors().get(0).asRGB() == Color.fromRGB(1, 1, 1).asRGB())
				effect = random();
			Firework fw = (Firework) p.getWorld().spawnEntity(p.getLocation(), EntityType.FIREWORK);
			FireworkMeta m = fw.getFireworkMeta();
			m.addEffect(effect);
			fw.setFireworkMeta(m);
		}
		Bukkit.getScheduler().scheduleSyncDelayedTask(Core.core, new Runnable() {
			@Override
			public void run() {
				// If the player left, or joined another course, during the delay, the task does
				// nothing.
				if (Parkour.playing.get(p) != course)
					return;
				course.leave(p);
				if (!(Boolean) set.get("TPBACKONFINISH"))
					((PLocation) set.get("FINISH")).teleportTo(p);
				if (!test) {
					if (set.get("REWARD_SELECTION").equals("OAll"))
						RewardSelect.all(p, course);
					else if (set.get("REWARD_SELECTION").equals("OOneInAll"))
						RewardSelect.choose(p, course);
				}
				Bukkit.getPluginManager().callEvent(new ParkourFinishEvent(course));
			}
		}, (Integer) set.get("TPBACKDELAY") * 20L);
	}

	private static FireworkEffect random() {
		Random r = new Random();
		FireworkEffect.Builder b = FireworkEffect.builder();
		b.flicker(r.nextBoolean());
		b.trail(r.nextBoolean());
		b.withColor(Color.fromRGB(r.nextInt(255), r.nextInt(255), r.nextInt(255)));
		b.withFade(Color.fromRGB(r.nextInt(255), r.nextInt(255), r.nextInt(255)));
		b.with(FireworkEffect.Type.values()[r.nextInt(FireworkEffect.Type.values().length)]);
		return b.build();
	}
}
