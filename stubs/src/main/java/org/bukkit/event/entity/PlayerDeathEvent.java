// Stand-in for the Bukkit API (no registry here serves it): only what the Stats plugins call.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent
{
	private final Player player;

	public PlayerDeathEvent(Player player)
	{
		this.player = player;
	}

	public Player getEntity()
	{
		return player;
	}
}
