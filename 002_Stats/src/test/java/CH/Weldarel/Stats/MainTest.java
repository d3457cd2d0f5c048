/*
 * Runs the built plugin end to end: run starts Server.main on target/classes with this test's
 * temporary plugins folder, types the given lines and returns everything printed. store seeds
 * config.yml before a run, stored reads it back with SnakeYAML afterwards, and stats builds the
 * five-line /stats reply for a given owner prefix.
 */
package CH.Weldarel.Stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Each test starts the server stand-in on the plugin as built and types its lines.
class MainTest
{
	@TempDir
	Path plugins;

	String run(String... lines) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The end of this input is what makes main disable the plugin and return, so every line is
		// handled before run returns.
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try
		{
			Server.main(new String[] { "target/classes", plugins.toString() });
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	// The five lines of /stats; whose is "Your " or "<name>'s ".
	static String stats(String player, String whose, int kills, int deaths, String kdr)
	{
		String to = "[to " + player + "] §c[Stats] §6";
		String dashes = to + "---------------\n";
		return to + whose + "kills: §9" + kills + "\n" + to + whose + "deaths: §9" + deaths + "\n" + dashes + to + whose + "kdr: §9" + kdr + "\n" + dashes;
	}

	void store(String yaml) throws Exception
	{
		Files.createDirectories(plugins.resolve("Stats"));
		Files.writeString(plugins.resolve("Stats/config.yml"), yaml);
	}

	Map<String, Object> stored() throws Exception
	{
		// The file is loaded as plain nested maps, so sections can be compared with Map.equals.
		// Reading throws if the plugin never saved the file.
		return new Yaml().load(Files.readString(plugins.resolve("Stats/config.yml")));
	}

	@Test
	void startWritesEnglishAndStops() throws Exception
	{
		String out = run();
		assertEquals("[Stats] Plugin enabled\n[Stats] Plugin by Tobin Marsh\n[Stats] Plugin disabled\n", out);
		// An empty run still saves the file with the language key set.
		assertEquals("english", stored().get("language"));
	}

	@Test
	void firstLoginStoresZerosAndLaterLoginsKeepCounts() throws Exception
	{
		store("Stats:\n  alice: {kills: 3, deaths: 1}\n");
		// A line that names only a player just logs them in. Bob is stored as bob with zeros,
		// alice keeps 3 and 1, and the exact map shows that nothing else was added.
		run("alice", "Bob");
		assertEquals(Map.of("alice", Map.of("kills", 3, "deaths", 1), "bob", Map.of("kills", 0, "deaths", 0)), stored().get("Stats"));
	}

	@Test
	void statsShowsFiveLinesWithRoundedKdr() throws Exception
	{
		store("Stats:\n  alice: {kills: 7, deaths: 3}\n  bob: {kills: 5, deaths: 0}\n");
		// 7 over 3 is expected as 2.33, and 5 kills with no deaths as 5.0.
		String out = run("alice perm donnickisstats.command.self", "alice /stats", "bob perm donnickisstats.command.self", "bob /stats");
		assertTrue(out.contains(stats("alice", "Your ", 7, 3, "2.33") + stats("bob", "Your ", 5, 0, "5.0")), out);
	}

	@Test
	void statsOfAnotherPlayerIgnoresCaseAndRefusesUnknownNames() throws Exception
	{
		// ALICE is looked up as alice but shown as typed, and her 1 kill over 0 deaths gives 1.0.
		// Dave never starts a line, so he never logs in and has no entry.
		String out = run("alice kill carol", "bob perm donnickisstats.command.other", "bob /stats ALICE", "bob /stats dave");
		assertTrue(out.contains(stats("bob", "ALICE's ", 1, 0, "1.0")
				+ "[to bob] §c[Stats] §6There is no Player with the username §cdave§6 in the Database!\n"), out);
	}

	@Test
	void refusals() throws Exception
	{
		// alice holds no permission. Her single argument is refused just like none, two arguments
		// get the usage message instead, and the console is refused for not being a player.
		String out = run("alice /stats", "alice /stats bob", "alice /stats a b", "/stats");
		String to = "[to alice] §c[Stats] §6";
		assertTrue(out.contains(to + "You aren't allowed to use this Command!\n" + to + "You aren't allowed to use this Command!\n"
				+ to + "Error! Use: /stats <Playername>\n[Stats] The Command is only for Players!\n"), out);
	}

	@Test
	void killsAndDeathsCountAndAreKeptAcrossARestart() throws Exception
	{
		// The second run reads the saved totals: alice has 1 kill and 2 deaths (0.5), and bob has
		// 1 and 1 (1.0).
		run("bob kill alice", "alice die", "Alice kill bob");
		String out = run("alice perm donnickisstats.command.self", "alice /stats", "bob perm donnickisstats.command.self", "bob /stats");
		assertTrue(out.contains(stats("alice", "Your ", 1, 2, "0.5") + stats("bob", "Your ", 1, 1, "1.0")), out);
	}

	@Test
	void statsSignNeedsPermission() throws Exception
	{
		String out = run("bob sign stats", "alice perm donnickisstats.sign.create", "alice sign Stats");
		// The refusal prints before bob's sign line because the server fires the event first.
		// Alice's sign text is replaced by a fixed red and blue title.
		assertTrue(out.contains("[to bob] §c[Stats] §6You aren't allowed to create a Stats Sign!\n[sign] stats\n[sign] §c[§9Stats§c]\n"), out);
	}

	@Test
	void clickingAStatsSignShowsTheClickersStats() throws Exception
	{
		store("Stats:\n  alice: {kills: 7, deaths: 3}\n");
		String out = run("alice perm donnickisstats.sign.create", "alice sign stats", "alice click");
		// endsWith shows that the click prints only alice's stats before the plugin is disabled.
		assertTrue(out.endsWith("[sign] §c[§9Stats§c]\n" + stats("alice", "Your ", 7, 3, "2.33") + "[Stats] Plugin disabled\n"), out);
	}

	@Test
	void germanTexts() throws Exception
	{
		// A config holding only the language key gives German texts. alice is new, so her kills
		// show as 0.
		store("language: german\n");
		String out = run("alice /stats", "alice perm donnickisstats.command.self", "alice /stats");
		String to = "[to alice] §c[Stats] §6";
		assertTrue(out.startsWith("[Stats] Plugin aktiviert\n[Stats] Plugin von Tobin Marsh\n"
				+ to + "Du hast nicht genug Rechte, um diesen Befehl auszuführen!\n" + to + "Deine Kills: §90\n"), out);
		assertTrue(out.endsWith("[Stats] Plugin deaktiviert\n"), out);
	}
}
