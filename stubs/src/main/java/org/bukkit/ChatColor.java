// Stand-in for the Bukkit API (no registry here serves it): only what the Stats plugins call.
package org.bukkit;

public enum ChatColor
{
	DARK_BLUE('1'), BLUE('9'), GOLD('6'), RED('c');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "§" + code;
	}
}
