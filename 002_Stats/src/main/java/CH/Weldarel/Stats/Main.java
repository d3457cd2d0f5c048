/*
 * Tracks each player's kills and deaths in the plugin's config under "Stats.<lowercased name>" and
 * shows them, with a kill/death ratio, either through the stats command or by right-clicking a
 * marked sign. Login seeds zeroed entries, a player kill raises the killer's count, and a respawn
 * raises the respawning player's death count. Every change is written to disk at once through
 * saveConfig. The language field is shared by every handler to pick German or English text, so
 * loadConfig has to run before anything reads it.
 */
package CH.Weldarel.Stats;

import org.bukkit.ChatColor;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
	/**
	 * Holds the configured language; any value other than "german" (case-insensitive) gives
	 * English text.
	 */
	private String language;
	
	public void onEnable()
	{
		// Runs before the listener is registered and before the language check below, so language
		// is set by the time any handler can fire.
		loadConfig();
		getServer().getPluginManager().registerEvents(this, this);
		if(language.equalsIgnoreCase("german"))
		{
			System.out.println("[Stats] Plugin aktiviert");
			System.out.println("[Stats] Plugin von Tobin Marsh");
		}
		else
		{
			System.out.println("[Stats] Plugin enabled");
			System.out.println("[Stats] Plugin by Tobin Marsh");
		}
	}
	
	public void onDisable()
	{
		if(language.equalsIgnoreCase("german"))
		{
			System.out.println("[Stats] Plugin deaktiviert");
		}
		else
		{
			System.out.println("[Stats] Plugin disabled");
		}
	}
	
	public void loadConfig()
	{
		// Copies bundled defaults into the live config and writes the file, so a first start
		// leaves a config file on disk.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		// Falls back to English only when the key is absent.
		if(getConfig().contains("language"))
		{
			language = getConfig().getString("language");
		}
		else
		{
			language = "english";
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Console and other non-player senders get a notice on the server console instead of chat,
		// since there is no player whose stats could be shown.
		if(!(sender instanceof Player))
		{
			if(language.equalsIgnoreCase("german"))
			{
				System.out.println("[Stats] Dieser Befehl ist nur für Spieler!");
			}
			else
			{
				System.out.println("[Stats] The Command is only for Players!");
			}
		}
		else
		{
			Player p = (Player) sender;
			if(cmd.getName().equalsIgnoreCase("stats"))
			{
				// With no argument the sender sees their own stats; with one argument they see the
				// named player's; any other count gets the usage message.
				if(args.length == 0)
				{
					if(p.hasPermission("donnickisstats.command.self"))
					{
						// Bukkit's getInt returns 0 for a missing path, so a sender with no stored
						// entry shows 0 kills and 0 deaths.
						int kills = getConfig().getInt("Stats." + p.getName().toLowerCase() + ".kills");
						int deaths = getConfig().getInt("Stats." + p.getName().toLowerCase() + ".deaths");
						double kdr;
						
						// With no deaths the ratio is just the kill count, e.g. 5 kills shows 5.0,
						// which avoids dividing by zero.
						if(deaths == 0)
						{
							kdr = kills;
						}
						else
						{
							// Rounds to two decimals by scaling, rounding and scaling back: 7
							// kills and 3 deaths give 2.333…, then 233.33, then 233, then 2.33.
							kdr = kills / (double)deaths;
							kdr = kdr * 100;
							kdr = Math.round(kdr);
							kdr = kdr / 100;
						}
						
						if(language.equalsIgnoreCase("german"))
						{
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Deine Kills: " + ChatColor.BLUE + kills);
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Deine Tode: " + ChatColor.BLUE + deaths);
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Deine KDR: " + ChatColor.BLUE + kdr);
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
						}
						else
						{
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kills: " + ChatColor.BLUE + kills);
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your deaths: " + ChatColor.BLUE + deaths);
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kdr: " + ChatColor.BLUE + kdr);
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
						}
					}
					else
					{
						if(language.equalsIgnoreCase("german"))
						{
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Du hast nicht genug Rechte, um diesen Befehl auszuführen!");
						}
						else
						{
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "You aren't allowed to use this Command!");
						}
					}
				}
				else if(args.length == 1)
				{
					if(p.hasPermission("donnickisstats.command.other"))
					{
						String playername = args[0];
						// Unlike the self lookup, another player's name must already have an
						// entry, so unknown names get a not-found message instead of zeros.
						if(getConfig().contains("Stats." + playername.toLowerCase()))
						{
							int kills = getConfig().getInt("Stats." + playername.toLowerCase() + ".kills");
							int deaths = getConfig().getInt("Stats." + playername.toLowerCase() + ".deaths");
							double kdr;
													
							if(deaths == 0)
							{
								kdr = kills;
							}
							else
							{	
								kdr = kills / (double)deaths;
								kdr = kdr * 100;
								kdr = Math.round(kdr);
								kdr = kdr / 100;
							}
							
							if(language.equalsIgnoreCase("german"))
							{
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + playername + "s Kills: " + ChatColor.BLUE + kills);
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + playername + "s Tode: " + ChatColor.BLUE + deaths);
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + playername + "s KDR: " + ChatColor.BLUE + kdr);
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
							}
							else
							{
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + playername + "'s kills: " + ChatColor.BLUE + kills);
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + playername + "'s deaths: " + ChatColor.BLUE + deaths);
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + playername + "'s kdr: " + ChatColor.BLUE + kdr);
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
							}
						}
						else
						{
							if(language.equalsIgnoreCase("german"))
							{
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Es wurde kein Spieler mit dem Nutzernamen " + ChatColor.RED + playername + ChatColor.GOLD + " in der Datenbank gefunden!");
							}
							else
							{
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "There is no Player with the username " + ChatColor.RED + playername + ChatColor.GOLD + " in the Database!");
							}
						}
					}
					else
					{
						if(language.equalsIgnoreCase("german"))
						{
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Du hast nicht genug Rechte, um diesen Befehl auszuführen!");
						}
						else
						{
							p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "You aren't allowed to use this Command!");
						}
					}
				}
				else
				{
					if(language.equalsIgnoreCase("german"))
					{
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Fehler! Benutze: /stats <Spielername>");
					}
					else
					{
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Error! Use: /stats <Playername>");
					}
				}
			}
		}
		// Returning true in every branch means Bukkit never prints the command's usage text
		// itself; all error text comes from the messages above.
		return true;
	}
	
	@EventHandler
	public void onLogin(PlayerLoginEvent e)
	{
		// Only creates entries for names not yet stored, so existing counts survive later logins.
		if(!getConfig().contains("Stats." + e.getPlayer().getName().toLowerCase()))
		{
			getConfig().set("Stats." + e.getPlayer().getName().toLowerCase() + ".kills", 0);
			getConfig().set("Stats." + e.getPlayer().getName().toLowerCase() + ".deaths", 0);
			saveConfig();
		}
	}
	
	@EventHandler
	public void onDeath(PlayerDeathEvent e)
	{
		// Deaths without a player killer leave every kill count unchanged.
		if(e.getEntity().getKiller() instanceof Player)
		{
			Player killer = e.getEntity().getKiller();
			int kills = getConfig().getInt("Stats." + killer.getName().toLowerCase() + ".kills");
			// Reads, increments and writes back the count; a killer with no entry starts from
			// getInt's default of 0 and ends at 1.
			kills++;
			getConfig().set("Stats." + killer.getName().toLowerCase() + ".kills", kills);
			saveConfig();
		}
	}
	
	@EventHandler
	public void onRespawn(PlayerRespawnEvent e)
	{
		Player p = e.getPlayer();
		// Deaths are counted here at respawn rather than in onDeath, so every respawn adds one
		// whatever caused the death.
		int deaths = getConfig().getInt("Stats." + p.getName().toLowerCase() + ".deaths");
		deaths++;
		getConfig().set("Stats." + p.getName().toLowerCase() + ".deaths", deaths);
		saveConfig(); 
	}
	
	@EventHandler
	public void onChange(SignChangeEvent e)
	{
		Player p = e.getPlayer();
		// Looks at the sign's second line (index 1); only the word "stats", ignoring case, marks a
		// stats sign.
		if(e.getLine(1).equalsIgnoreCase("stats"))
		{
			if(p.hasPermission("donnickisstats.sign.create"))
			{
				// Rewrites the line into the colored marker that onInteract searches for, so both
				// places must keep the same format.
				e.setLine(1, ChatColor.RED + "[" + ChatColor.BLUE + "Stats" + ChatColor.RED + "]");
			}
			else
			{
				// Without permission the typed text is left as is, so the sign never carries the
				// colored marker and clicking it does nothing.
				if(language.equalsIgnoreCase("german"))
				{
					p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Du hast nicht genug Recht, um ein Stats Schild zu erstellen!");
				}
				else
				{
					p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "You aren't allowed to create a Stats Sign!");
				}
			}
		}
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e)
	{
		Player p = e.getPlayer();
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK)
		{
			// The clicked block's state is checked for being a sign before its lines are read.
			BlockState bs = e.getClickedBlock().getState();
			
			if(bs instanceof Sign)
			{
				Sign sign = (Sign) bs;
				String line = sign.getLine(1);
				
				// Matches the exact colored marker written by onChange, so the plain word "stats"
				// typed on a sign is not enough.
				if(line.contains(ChatColor.RED + "[" + ChatColor.BLUE + "Stats" + ChatColor.RED + "]"))
				{
					// The clicking player's own stats are shown, with the same zero-death and
					// two-decimal ratio rules as the command.
					int kills = getConfig().getInt("Stats." + p.getName().toLowerCase() + ".kills");
					int deaths = getConfig().getInt("Stats." + p.getName().toLowerCase() + ".deaths");
					double kdr;
					
					if(deaths == 0)
					{
						kdr = kills;
					}
					else
					{
						kdr = kills / (double)deaths;
						kdr = kdr * 100;
						kdr = Math.round(kdr);
						kdr = kdr / 100;
					}
					
					if(language.equalsIgnoreCase("german"))
					{
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Deine Kills: " + ChatColor.BLUE + kills);
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Deine Tode: " + ChatColor.BLUE + deaths);
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Deine KDR: " + ChatColor.BLUE + kdr);
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
					}
					else
					{
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kills: " + ChatColor.BLUE + kills);
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your deaths: " + ChatColor.BLUE + deaths);
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kdr: " + ChatColor.BLUE + kdr);
						p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "---------------");
					}
				}
			}
		}
	}
}
