/*
 * Runs the built plugin end to end: run starts Server.main on target/classes with this test's
 * temporary plugins folder, types the given lines and returns all printed output. store seeds
 * config.yml before a run, and stats builds the three lines /stats is expected to send.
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

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test starts the server stand-in on the plugin as built and types its lines.
class MainTest {
	@TempDir
	Path plugins;

	String run(String... lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The lines are joined with newlines and fed as standard input. The end of that input is
		// what makes main disable the plugin and return.
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Server.main(new String[] { "target/classes", plugins.toString() });
		} finally {
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	/**
	 * §c, §6 and §9 are what ChatColor gives for RED, GOLD and BLUE.
	 */
	static String stats(String player, int kills, int deaths, String kdr) {
		String to = "[to " + player + "] §c[Stats] §6Your ";
		return to + "kills: §9" + kills + "\n" + to + "deaths: §9" + deaths + "\n" + to + "kdr: §9" + kdr + "\n";
	}

	void store(String yaml) throws Exception {
		Files.createDirectories(plugins.resolve("Stats"));
		Files.writeString(plugins.resolve("Stats/config.yml"), yaml);
	}

	@Test
	void startAndStop() throws Exception {
		String out = run();
		assertEquals("[Stats] Plugin enabled\n[Stats] Plugin by Pellworth\n[Stats] Plugin disabled\n", out);
		assertTrue(Files.exists(plugins.resolve("Stats/config.yml")));
	}

	@Test
	void statsShowsKillsDeathsAndRoundedKdr() throws Exception {
		// 7 kills over 3 deaths is 2.333, which is expected as 2.33. With 0 deaths, bob's kdr is
		// expected to equal his kills, 5.0.
		store("Stats:\n  alice: {kills: 7, deaths: 3}\n  bob: {kills: 5, deaths: 0}\n");
		String out = run("alice perm donnickisstats.stats", "alice /stats", "bob perm donnickisstats.stats", "bob /stats");
		assertTrue(out.contains(stats("alice", 7, 3, "2.33") + stats("bob", 5, 0, "5.0")), out);
	}

	@Test
	void statsIsRefusedWithoutPermissionAndFromTheConsole() throws Exception {
		// The bare /stats comes from the console, whose reply prints without a [to ...] prefix.
		String out = run("alice /stats", "/stats");
		assertTrue(out.contains("[to alice] §c[Stats] §6You have no Permissions!\n[Stats] All Stats Commands are only for Players!\n"), out);
	}

	@Test
	void killsAndDeathsCountUnderTheLowercasedName() throws Exception {
		// Alice is a second player to the server, yet the expected totals count her as alice. Bob
		// gets 1 kill, alice gets 1 death from bob and 1 from die, then alice gets 1 kill and bob
		// 1 death, giving 0.5 and 1.0.
		String out = run("bob kill alice", "alice die", "Alice kill bob",
				"alice perm donnickisstats.stats", "alice /stats", "bob perm donnickisstats.stats", "bob /stats");
		assertTrue(out.contains(stats("alice", 1, 2, "0.5") + stats("bob", 1, 1, "1.0")), out);
	}

	@Test
	void countsAreKeptAcrossARestart() throws Exception {
		// Both runs share the temporary folder, so the second start reads what the first one
		// saved.
		run("bob kill alice");
		String out = run("alice perm donnickisstats.stats", "alice /stats", "bob perm donnickisstats.stats", "bob /stats");
		assertTrue(out.contains(stats("alice", 0, 1, "0.0") + stats("bob", 1, 0, "1.0")), out);
	}

	@Test
	void statsSignNeedsCreateSign() throws Exception {
		String out = run("bob sign stats", "alice perm create.sign", "alice sign STATS");
		assertTrue(out.contains("[sign] stats\n[sign] §1STATS\n"), out);
	}

	@Test
	void clickingAStatsSignShowsTheClickersStats() throws Exception {
		store("Stats:\n  alice: {kills: 7, deaths: 3}\n");
		String out = run("alice perm create.sign", "alice sign stats", "alice click", "alice sign other", "alice click");
		// endsWith proves that clicking the sign reading other prints nothing before the plugin is
		// disabled.
		assertTrue(out.endsWith("[sign] §1STATS\n" + stats("alice", 7, 3, "2.33") + "[sign] other\n[Stats] Plugin disabled\n"), out);
	}
}
