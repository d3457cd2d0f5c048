// Stand-in for the Bukkit API (no registry here serves it): only what the Stats plugins call.
package org.bukkit.block;

public class Sign implements BlockState
{
	private final String[] lines;

	public Sign(String[] lines)
	{
		this.lines = lines;
	}

	public String getLine(int index)
	{
		return lines[index];
	}
}
