// Stand-in for the Bukkit API (no registry here serves it): only what the Stats plugins call.
package org.bukkit.block;

public class Block
{
	private final BlockState state;

	public Block(BlockState state)
	{
		this.state = state;
	}

	public BlockState getState()
	{
		return state;
	}
}
