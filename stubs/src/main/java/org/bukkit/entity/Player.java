// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** A player; the stand-in's only kind is CraftPlayer. */
public interface Player extends HumanEntity, CommandSender {
	String getDisplayName();

	boolean teleport(Location loc);

	boolean performCommand(String command);

	boolean isFlying();

	void setFlying(boolean fly);

	boolean getAllowFlight();

	void setAllowFlight(boolean fly);

	float getWalkSpeed();

	void setWalkSpeed(float speed);

	Vector getVelocity();

	void setVelocity(Vector v);

	float getFallDistance();

	void setFallDistance(float d);

	Collection<PotionEffect> getActivePotionEffects();

	boolean addPotionEffect(PotionEffect e);

	boolean hasPotionEffect(PotionEffectType t);

	void removePotionEffect(PotionEffectType t);

	void giveExp(int amount);

	void giveExpLevels(int levels);

	int getLevel();

	void setLevel(int level);

	int getTotalExperience();

	float getExp();

	void showPlayer(Player p);

	void hidePlayer(Player p);

	boolean canSee(Player p);

	boolean isOnline();
}
