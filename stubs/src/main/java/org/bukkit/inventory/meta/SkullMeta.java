// Part of the stand-in Spigot 1.12.2 server for running the plug-in here (not the real API).
package org.bukkit.inventory.meta;

import java.util.Objects;

public class SkullMeta extends ItemMeta {
	private String owner;

	public boolean hasOwner() { return owner != null; }
	public String getOwner() { return owner; }
	public boolean setOwner(String owner) { this.owner = owner; return true; }

	@Override
	public boolean isEmpty() { return super.isEmpty() && owner == null; }

	@Override
	public SkullMeta clone() { return (SkullMeta) super.clone(); }

	@Override
	public boolean equals(Object o) { return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner); }

	@Override
	public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(owner); }
}
