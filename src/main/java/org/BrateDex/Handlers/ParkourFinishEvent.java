/*
 * Bukkit custom event carrying the finished Parkour course; Bukkit finds its listeners through the
 * static getHandlerList, which returns the same HandlerList as getHandlers.
 */
package org.BrateDex.Handlers;

import org.BrateDex.Core.Resource.Parkour;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ParkourFinishEvent extends Event
{
	private static HandlerList handlers = new HandlerList();   
	private Parkour course = null;
	
	public ParkourFinishEvent(Parkour course)
	{
		this.course = course;
	}

	@Override
	public HandlerList getHandlers()
	{
		return handlers;
	}
	 
	public static HandlerList getHandlerList()
	{
		return handlers;
	}
	
	public Parkour getCourse()
	{
		return course;
	}
}
