// Stand-in for a Minecraft server (none is served here): it loads one plugin by its plugin.yml and
// takes typed lines from standard input, as the README lists them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<>();
	private final CommandSender console = System.out::println;
	private final JavaPlugin plugin;
	private final Set<String> commands;
	private Block lastSign;

	private Server(JavaPlugin plugin, Set<String> commands)
	{
		this.plugin = plugin;
		this.commands = commands;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	// Arguments: the plugin's jar (or classes folder), then the plugins folder, plugins by default.
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		Server server = new Server(plugin, ((Map<String, Object>) description.get("commands")).keySet());
		plugin.init(server, new File(args.length > 1 ? args[1] : "plugins", (String) description.get("name")));
		plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = in.readLine()) != null; )
		{
			if(!line.isBlank())
			{
				server.type(line.trim());
			}
		}
		plugin.onDisable();
	}

	private void type(String line)
	{
		String[] words = line.split("\\s+", 3);
		if(words[0].startsWith("/"))
		{
			command(console, words[0], line.substring(words[0].length()).trim());
			return;
		}
		Player player = player(words[0]);
		String action = words.length > 1 ? words[1] : "";
		String rest = words.length > 2 ? words[2] : "";
		if(action.startsWith("/"))
		{
			command(player, action, rest);
		}
		else if(action.equals("perm"))
		{
			player.addPermission(rest);
		}
		else if(action.equals("kill"))
		{
			die(player(rest), player);
		}
		else if(action.equals("die"))
		{
			die(player, null);
		}
		else if(action.equals("sign"))
		{
			String[] lines = { "", rest, "", "" };
			pluginManager.callEvent(new SignChangeEvent(player, lines));
			lastSign = new Block(new Sign(lines));
			System.out.println("[sign] " + lines[1]);
		}
		else if(action.equals("click"))
		{
			if(lastSign != null)
			{
				pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, lastSign));
			}
		}
		else if(!action.isEmpty())
		{
			System.out.println("Unknown line: " + line);
		}
	}

	// A player logs in the first time a line names them.
	private Player player(String name)
	{
		Player player = players.get(name);
		if(player == null)
		{
			player = new Player(name);
			players.put(name, player);
			pluginManager.callEvent(new PlayerLoginEvent(player));
		}
		return player;
	}

	private void die(Player victim, Player killer)
	{
		victim.setKiller(killer);
		pluginManager.callEvent(new PlayerDeathEvent(victim));
		// Here the respawn event follows the death at once, whereas Bukkit fires it only when the
		// player actually respawns.
		pluginManager.callEvent(new PlayerRespawnEvent(victim));
	}

	// Only a command that the plugin.yml declares reaches the plugin.
	private void command(CommandSender sender, String word, String rest)
	{
		String label = word.substring(1);
		String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		if(commands.contains(label))
		{
			// The return value of onCommand is dropped here, so false sends no usage text, unlike
			// Bukkit, which then shows the command's usage.
			plugin.onCommand(sender, new Command(label), label, args);
		}
		else
		{
			sender.sendMessage("Unknown command: " + word);
		}
	}
}
