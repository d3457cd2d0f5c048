// Stand-in for the Bukkit API (no registry here serves it): only what the Stats plugins call.
package org.bukkit.event.block;

public enum Action
{
	RIGHT_CLICK_BLOCK
}
