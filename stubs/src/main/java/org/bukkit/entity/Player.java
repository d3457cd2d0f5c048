// Stand-in for the Bukkit API (no registry here serves it): only what the Stats plugins call.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender
{
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private Player killer;

	public Player(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean hasPermission(String permission)
	{
		return permissions.contains(permission);
	}

	public void addPermission(String permission)
	{
		permissions.add(permission);
	}

	// The player who caused the last death, or null.
	public Player getKiller()
	{
		return killer;
	}

	public void setKiller(Player killer)
	{
		this.killer = killer;
	}

	public void sendMessage(String message)
	{
		System.out.println("[to " + name + "] " + message);
	}
}
