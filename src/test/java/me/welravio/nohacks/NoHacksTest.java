/*
 * Runs NoHacks end to end: each test starts a Server, feeds it console lines of joins, moves,
 * hits, effects and ticks, and checks the printed output and the plugins/NoHacks/config.yml left
 * behind. run captures System.out for exactly one server, so assertions see only that server's
 * lines. clean resets shared state before every test. speeding and jumping build move scripts that
 * several tests share, and count tallies how often a line occurs.
 */
package me.welravio.nohacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.regex.Pattern;

import me.welravio.nohacks.checks.Tools;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

public class NoHacksTest {
	private static final File CONFIG = new File("plugins/NoHacks/config.yml");

	@Before
	public void clean() {
		// Tools.ltp is static and so outlives each Server; clearing it and deleting the saved
		// config lets every test start as if the plug-in had never run. delete just returns false
		// when there is no file.
		CONFIG.delete();
		Tools.ltp.clear();
	}

	// starts the stand-in server with NoHacks, feeds it console lines and returns what it printed
	private static String run(String... lines) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Server server = new Server();
			server.start();
			// Joining then splitting lets one argument carry several lines, as speeding and
			// jumping return; run("join A 0 64 0", jumping("A")) issues seven commands.
			for (String line : String.join("\n", lines).split("\n"))
				server.command(line);
		} finally {
			// Restored in finally so a start that throws does not leave later tests printing into
			// a dead buffer; the output is returned only when no exception escapes.
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}

	private static String config() throws Exception {
		return new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8");
	}

	private static int count(String out, String line) {
		// Pattern.quote keeps the dots in 0.0 literal, and the -1 limit keeps trailing empty
		// pieces: "xAyA" split on "A" gives x, y and an empty string, three pieces for two
		// matches.
		return out.split(Pattern.quote(line), -1).length - 1;
	}

	// covers 20 blocks in 30 ticks but no more than 15 in 20 ticks (the Teleport check), then waits out the set-back's exemption
	private static String speeding(String name, int times) {
		return String.join("\n", Collections.nCopies(times, "move " + name + " 10 64 0\ntick 21\nmove " + name + " 20 64 0\ntick 60"));
	}

	// jumps 16 blocks back and forth, three times within 20 ticks each
	private static String jumping(String name) {
		return "move " + name + " 16 64 0\ntick 21\nmove " + name + " 0 64 0\ntick 21\nmove " + name + " 16 64 0\ntick 21";
	}

	@Test
	public void startWritesTheDefaultsAndEnablesTheModulesThatConfigLeavesOn() throws Exception {
		String out = run();
		assertTrue(out.startsWith("NoHacks by ExampleDev"));
		for (String check : new String[] { "Speed", "Velocity", "Teleport", "Reach", "Fly" })
			assertTrue(out.contains("NoHacks> enabled " + check));
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), "UTF-8"), config());

		// The folder exists now because the run above wrote the config; the file holds nothing but
		// Reach being off.
		Files.write(CONFIG.toPath(), "Reach:\n  Enabled: false\n".getBytes("UTF-8"));
		out = run("join A 0 64 0", "join B 10 64 0", "hit A B", "hit A B", "hit A B", "hit A B", "hit A B", "tick 1");
		assertTrue(out.contains("NoHacks> disabled Reach"));
		assertTrue(out.contains("NoHacks> enabled Fly"));
		assertFalse(out, out.contains("cancelled") || out.contains("kicked"));
		// The user's false survives the save, while MaxSpeed: 18, absent from the written file,
		// comes from the defaults.
		assertTrue(config().contains("Enabled: false") && config().contains("MaxSpeed: 18"));
	}

	@Test
	public void speedSetsBackThenKicksAndAlerts() throws Exception {
		String out = run("join Staff 100 64 100 op", "join A 0 64 0", speeding("A", 5));
		assertEquals(out, 5, count(out, "A teleported to 0.0 64.0 0.0"));
		assertTrue(out.contains("A kicked: \u00a7cNoHacks> \u00a7cYou were kicked, reason: \u00a7fSpeed"));
		assertTrue(out.contains("[to Staff] NoHacks> \u00c2\u00a7fDetected modification \u00c2\u00a7c(player: A, mod: Speed)"));

		// a burst, a move a tick, of 19.6 blocks in 28 ticks (over the limit at once) or of 30 in 60 (over it on the recheck):
		// one set-back, and the Teleport check does not take the set-back for a jump
		for (double[] burst : new double[][] { { 0.7, 28 }, { 0.5, 60 } }) {
			StringBuilder lines = new StringBuilder("join A 0 64 0");
			// Positions are appended as doubles, so 3 * 0.7 writes 2.0999999999999996, which
			// parseDouble reads back unchanged; the bound is a double too, giving 28 and 60 moves.
			for (int i = 1; i <= burst[1]; i++)
				lines.append("\nmove A ").append(i * burst[0]).append(" 64 0\ntick 1");
			out = run(lines + "\ntick 100");
			assertEquals(out, 1, count(out, "A teleported"));
			assertFalse(out, out.contains("kicked"));
		}
	}

	@Test
	public void teleportKicksAndAlerts() throws Exception {
		String out = run("join Staff 100 64 100 op", "join A 0 64 0", jumping("A"));
		assertTrue(out, out.contains("A kicked: \u00a7cNoHacks> \u00a7cYou were kicked, reason: \u00a7fTeleport"));
		assertTrue(out.contains("[to Staff] NoHacks> \u00c2\u00a7fDetected modification \u00c2\u00a7c(player: A, mod: Teleport)"));
	}

	@Test
	public void velocityKicksAndAlertsAPlayerWhomHitsDoNotMove() throws Exception {
		String out = run("join Staff 100 64 100 op", "join A 0 64 0", "join B 1 64 0", "hit B A", "hit B A", "hit B A", "tick 51");
		assertTrue(out, out.contains("A kicked: \u00a7cNoHacks> \u00a7cYou were kicked, reason: \u00a7fVelocity"));
		assertTrue(out.contains("[to Staff] NoHacks> \u00c2\u00a7fDetected modification \u00c2\u00a7c(player: A, mod: Velocity)"));

		// at the Kick count health is full for 60 ticks, then back less what was taken meanwhile; a player who died is left alone
		out = run("join A 0 64 0", "join B 1 64 0", "join C 10 64 0", "join D 11 64 0", "hit B A", "hit B A", "hit B A",
				"hit D C", "hit D C", "hit D C", "tick 30", "hit B A", "move A 0 66 0", "die C", "tick 60");
		// A drops from 20 to 17 over three hits, is set to 20, takes one more hit and ends at 17 -
		// 1 = 16; C dies inside the window, so the output ends with no last health line for C.
		assertTrue(out, out.contains("A health 20.0\nC health 20.0\n") && out.endsWith("B hit A\nA health 16.0\n"));
	}

	@Test
	public void reachCancelsHitsFromAfarThenKicksAndAlertsStaffWithItsPermission() throws Exception {
		String far = "hit A Far\ntick 1";
		// Staff holds only nohacks.msg, not op, yet must still receive the alert.
		String out = run("join Staff 100 64 100 nohacks.msg", "join A 0 64 0", "join Near 1 64 0", "join Far 10 64 0", "hit A Near",
				far, far, far, far, far);
		assertTrue(out, out.contains("A hit Near\n") && count(out, "A hit Far: cancelled") == 5);
		assertTrue(out.contains("A kicked: \u00a7cNoHacks> \u00a7cYou were kicked, reason: \u00a7fReach"));
		assertTrue(out.contains("[to Staff] NoHacks> \u00c2\u00a7fDetected modification \u00c2\u00a7c(player: A, mod: Reach)"));
	}

	@Test
	public void flyWarnsThenPullsDownThenKicksAndAlerts() throws Exception {
		String out = run("join A 0 70 0", "move A 1 70 0", "tick 11", "move A 2 70 0", "tick 10");
		// The six teleports lower A one block at a time from 70 to 64, the lowest y of air in the
		// flat world.
		assertTrue(out, out.endsWith("NoHacks> enabled Fly\nA teleported to 2.0 69.0 0.0\nA teleported to 2.0 68.0 0.0\n"
				+ "A teleported to 2.0 67.0 0.0\nA teleported to 2.0 66.0 0.0\nA teleported to 2.0 65.0 0.0\nA teleported to 2.0 64.0 0.0\n"));
		out = run("join Staff 100 64 100 op", "join A 0 70 0", "move A 1 70 0", "tick 11", "move A 2 70 0", "tick 11",
				"move A 2 70 0", "tick 11", "move A 3 70 0", "tick 11", "move A 3 70 0", "tick 11", "move A 4 70 0", "tick 11");
		assertTrue(out, out.contains("A kicked: \u00a7cNoHacks> \u00a7cYou were kicked, reason: \u00a7fFly"));
		assertTrue(out.contains("[to Staff] NoHacks> \u00c2\u00a7fDetected modification \u00c2\u00a7c(player: A, mod: Fly)"));
	}

	@Test
	public void alertsAboutAPlayerAreMutedByHisMessageAllOrMessageCheck() throws Exception {
		// @Before deletes only the file and Files.write makes no parent folders, so on a fresh
		// checkout the folder must be made here.
		Files.createDirectories(CONFIG.toPath().getParent());
		Files.write(CONFIG.toPath(), "A:\n  Message:\n    Speed: true\nB:\n  Message:\n    All: true\n".getBytes("UTF-8"));
		String out = run("join Staff 100 64 100 op", "join A 0 64 0", "join B 0 64 0", speeding("A", 5), jumping("B"));
		assertTrue(out, out.contains("A kicked") && out.contains("B kicked"));
		assertFalse(out, out.contains("[to Staff]"));
	}

	@Test
	public void exemptionsKeepTheChecksOff() throws Exception {
		// Plain is the control, moving 20 blocks with no exemption; every other player repeats a
		// move that would be caught, after an arrow hit, an ender pearl, death, flight, an
		// explosion at his spot, a teleport or slowness.
		String out = run("join Plain 0 64 0", "join Arrowed 100 64 0", "join Pearl 200 64 0", "join Dead 300 64 0", "join Flyer 400 70 0",
				"join Blast 500 70 0", "join Tele 600 64 0", "join Slow 700 64 0", "join Hitter 701 64 0",
				"arrow Arrowed", "pearl Pearl", "die Dead", "fly Flyer on", "explode PRIMED_TNT 500 70 0", "teleport Tele 600 64 0",
				"effect Slow SLOW 0", "hit Hitter Slow", "hit Hitter Slow", "hit Hitter Slow",
				"move Plain 20 64 0", "move Arrowed 120 64 0", "move Pearl 220 64 0", "move Dead 320 64 0", "move Flyer 420 70 0",
				"move Blast 501 70 0", "move Tele 616 64 0", "tick 21",
				"move Flyer 421 70 0", "move Blast 502 70 0", "move Tele 600 64 0", "tick 21", "move Tele 616 64 0", "tick 21");
		assertTrue(out, out.contains("Plain teleported to 0.0 64.0 0.0"));
		// (?s) lets . match line breaks, so matches scans the whole output for a teleport of any
		// exempt player.
		assertFalse(out, out.matches("(?s).*(Arrowed|Pearl|Dead|Flyer|Blast) teleported.*") || out.contains("kicked"));
	}

	@Test
	public void aSpeedPotionRaisesTheLimitByAddSpeedALevel() throws Exception {
		// Both get SPEED at amplifier 2; Fast covers 25 blocks and Faster 35 in the same 30 ticks,
		// so the raised limit must lie between the two.
		String out = run("join Fast 0 64 0", "join Faster 100 64 0", "effect Fast SPEED 2", "effect Faster SPEED 2",
				"move Fast 25 64 0", "move Faster 135 64 0", "tick 30");
		assertFalse(out, out.contains("Fast teleported"));
		assertTrue(out, out.contains("Faster teleported to 100.0 64.0 0.0"));
	}
}
