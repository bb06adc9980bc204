// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {
	private ArrayList<FireworkEffect> effects = new ArrayList<>();
	private int power;

	/**
	 * A null effect is stored here, whereas Bukkit rejects a null effect with an exception.
	 */
	public void addEffect(FireworkEffect e) { effects.add(e); }
	public void addEffects(FireworkEffect... e) { for (FireworkEffect x : e) effects.add(x); }
	public void addEffects(Iterable<FireworkEffect> e) { for (FireworkEffect x : e) effects.add(x); }
	public List<FireworkEffect> getEffects() { return new ArrayList<>(effects); }
	public int getEffectsSize() { return effects.size(); }
	public void removeEffect(int i) { effects.remove(i); }
	public void clearEffects() { effects.clear(); }
	public boolean hasEffects() { return !effects.isEmpty(); }
	public int getPower() { return power; }
	/**
	 * Any value is stored here, whereas Bukkit rejects a negative or too large power with an
	 * exception.
	 */
	public void setPower(int power) { this.power = power; }

	@Override
	public boolean isEmpty() { return super.isEmpty() && effects.isEmpty() && power == 0; }

	@Override
	public FireworkMeta clone() {
		FireworkMeta m = (FireworkMeta) super.clone();
		m.effects = new ArrayList<>(effects);
		return m;
	}

	@Override
	public boolean equals(Object o) { return super.equals(o) && effects.equals(((FireworkMeta) o).effects) && power == ((FireworkMeta) o).power; }

	@Override
	public int hashCode() { return (super.hashCode() * 31 + effects.hashCode()) * 31 + power; }
}
