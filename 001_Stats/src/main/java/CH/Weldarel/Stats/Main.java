/*
 * Tracks each player's kills and deaths in the plugin config under "Stats.<lowercased name>.kills"
 * and ".deaths", and saves the config after every change. Deaths with a player killer add a kill,
 * and each respawn adds a death. The stats command and right-clicking a sign marked by onChange
 * both read these counters. Both report kills, deaths and a kill/death ratio rounded to two
 * decimals.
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
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	
	//enable
	public void onEnable(){
		loadConfig();
		// Registering this class as the listener is what makes the @EventHandler methods run;
		// without it the counters never change.
		getServer().getPluginManager().registerEvents(this, this);
		System.out.println("[Stats] Plugin enabled");
		System.out.println("[Stats] Plugin by Pellworth");
	}
	//disable
	public void onDisable(){
		System.out.println("[Stats] Plugin disabled");
	}
	//Config file
	public void loadConfig(){
		// Only writes the in-memory config to disk; counters are read later through getConfig.
		saveConfig();
	}
	@Override
	//Commands
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Console senders stop here because stats are looked up by player name.
		if(!(sender instanceof Player)){
			sender.sendMessage("[Stats] All Stats Commands are only for Players!");
			return true;
		}
		Player p = (Player)sender;
		
		// Other command names, or the command with any arguments, fall through to return true
		// without a reply.
		if (cmd.getName().equalsIgnoreCase("stats") && args.length == 0){
			if (p.hasPermission("donnickisstats.stats")){
				// getInt yields 0 for a missing path, so a new player reports 0 kills and 0
				// deaths.
				int kills = getConfig().getInt("Stats."+p.getName().toLowerCase()+".kills");
				int deaths = getConfig().getInt("Stats."+p.getName().toLowerCase()+".deaths");
				double kills1 = getConfig().getInt("Stats."+p.getName().toLowerCase()+".kills");
				double deaths1 = getConfig().getInt("Stats."+p.getName().toLowerCase()+".deaths");
				
				// Ratio rounded to two decimals, e.g. 7 kills and 3 deaths: 2.333… times 100 is
				// 233.33, rounded to 233, divided by 100 gives 2.33.
				if(deaths1 != 0){
					double kdr = kills1/deaths1;
					kdr = kdr * 100;
					kdr = Math.round(kdr);
					kdr = kdr / 100;
					p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kills: " + ChatColor.BLUE + kills);
					p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your deaths: " + ChatColor.BLUE + deaths);
					p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kdr: " + ChatColor.BLUE + kdr);
				}
				else if(deaths == 0){
					double kdr = kills;
					p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kills: " + ChatColor.BLUE + kills);
					p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your deaths: " + ChatColor.BLUE + deaths);
					p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kdr: " + ChatColor.BLUE + kdr);
				}
			}
			else{
				p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "You have no Permissions!");
			}
		}
		return true;
	}
		//PlayerDeathEvent means kills stats
		@EventHandler
		public void onDeath(PlayerDeathEvent e){
				// getKiller is null when no player caused the death, such as a mob or a fall, so
				// such deaths add no kill.
				Player killer = e.getEntity().getKiller();
				if(killer == null){
					return;
				}
				// Read, increment, write back, then save at once so the count persists.
				int kills = getConfig().getInt("Stats." + killer.getName().toLowerCase() + ".kills");
				kills++;
				getConfig().set("Stats." + killer.getName().toLowerCase() + ".kills", kills);
				saveConfig();
		}
		//PlayerRespawnEvent means deaths stats
		@EventHandler
		public void onRespawn(PlayerRespawnEvent e){
			// Every respawn counts as one death, whatever caused it.
			Player p = e.getPlayer();
			int deaths = getConfig().getInt("Stats." + p.getName().toLowerCase() + ".deaths");
			deaths++;
			getConfig().set("Stats." + p.getName().toLowerCase() + ".deaths", deaths);
			saveConfig();
		}
		//SignChangeEvent: easier way to create stats signs
		@EventHandler
		public void onChange(SignChangeEvent e){
			// When a player with create.sign types "Stats" in any case on the second line, that
			// line is replaced with the blue marker that onInteract looks for.
			Player p = e.getPlayer();
			//Hiermit wird als zweite Zeile in dem Schild das Stats geschrieben.
			if(e.getLine(1).equalsIgnoreCase("Stats") && p.hasPermission("create.sign")){
				//setLine sets the second sign line (index 1) to a special color
				e.setLine(1, ChatColor.DARK_BLUE + "STATS");
			}
		}
		//PlayerInteractEvent : declares the second Sign Line as Clickable
		@EventHandler
		public void onInteract(PlayerInteractEvent e){
			Player p = e.getPlayer();				
			// Only right-clicks on a block are handled.
			if(e.getAction() == Action.RIGHT_CLICK_BLOCK){
					BlockState bs = e.getClickedBlock().getState();
					//Da BlockState über alle Blöcke gilt, muss hier der Filter rein, welche Blöcke er nehmen darf
					if (bs instanceof Sign)
					{
						// The check uses the colored text, so a second line with plain "STATS" and
						// no color code does not match.
						Sign sign = (Sign) bs;
						//Man muss ihm erklären welche Zeile der "Lines" ausgelesen werden soll und die wird ja in der Schildzeile 1 geschrieben. 
						String line = sign.getLine(1);
						//Entspricht der String der Zeile dem, was onChange mit ChatColor.DARK_BLUE + "STATS" hineinschreibt
						if(line.contains(ChatColor.DARK_BLUE + "STATS")){
							int kills = getConfig().getInt("Stats."+p.getName().toLowerCase()+".kills");
							int deaths = getConfig().getInt("Stats."+p.getName().toLowerCase()+".deaths");
							double kills1 = getConfig().getInt("Stats."+p.getName().toLowerCase()+".kills");
							double deaths1 = getConfig().getInt("Stats."+p.getName().toLowerCase()+".deaths");
								// kdr starts as the kill count, so zero deaths gives the same
								// result as the stats command.
								double kdr = kills;
								if(deaths1 != 0){
									kdr = kills1/deaths1;
									kdr = kdr * 100;
									kdr = Math.round(kdr);
									kdr = kdr / 100;
								}
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kills: " + ChatColor.BLUE + kills);
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your deaths: " + ChatColor.BLUE + deaths);
								p.sendMessage(ChatColor.RED + "[Stats] " + ChatColor.GOLD + "Your kdr: " + ChatColor.BLUE + kdr);
							}
				}
			}
		}	
}
