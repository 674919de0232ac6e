package me.welravio.nohacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import me.welravio.nohacks.checks.Tools;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

public class NoHacksTest {
	private static final File CONFIG = new File("plugins/NoHacks/config.yml");

	@Before
	public void clean() {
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
			for (String line : String.join("\n", lines).split("\n"))
				server.command(line);
		} finally {
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}

	private static String config() throws Exception {
		return new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8");
	}

	@Test
	public void startWritesTheDefaultsAndEnablesTheModulesThatConfigLeavesOn() throws Exception {
		String out = run();
		assertTrue(out.startsWith("NoHacks by ExampleDev"));
		for (String check : new String[] { "Speed", "Velocity", "Teleport", "Reach", "Fly" })
			assertTrue(out.contains("NoHacks> enabled " + check));
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), "UTF-8"), config());

		Files.write(CONFIG.toPath(), "Reach:\n  Enabled: false\n".getBytes("UTF-8"));
		out = run("join A 0 64 0", "join B 10 64 0", "hit A B", "hit A B", "hit A B", "hit A B", "hit A B", "tick 1");
		assertTrue(out.contains("NoHacks> disabled Reach"));
		assertTrue(out.contains("NoHacks> enabled Fly"));
		assertFalse(out, out.contains("cancelled") || out.contains("kicked"));
		assertTrue(config().contains("Enabled: false") && config().contains("MaxSpeed: 18"));
	}
}
