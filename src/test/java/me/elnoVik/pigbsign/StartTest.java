package me.elnoVik.pigbsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class StartTest extends StandInTest {

	@Test
	public void firstStartWritesTheDefaultsAndEveryStartReadsConfigYml() throws Exception {
		start();
		assertTrue(new String(output.toByteArray(), StandardCharsets.UTF_8).contains("[pigbsign]Started!"));
		File file = new File(FOLDER, "config.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		assertEquals("[pigbsign]", config.getString("pluginprefix"));
		server.join("bob");
		server.sign("bob", 0, 64, 0, "[bungee]", "lobby", "127.0.0.1", "25566");

		// The text is changed between the two starts, so only the second refusal can show it.
		config.set("nopermission", "Ask an admin");
		config.save(file);
		server.stop();
		start();
		server.join("bob");
		server.sign("bob", 0, 64, 0, "[bungee]", "lobby", "127.0.0.1", "25566");
		assertEquals(Arrays.asList("[pigbsign]>>§cYOU NOT HAVE THE PERMISSION", "[pigbsign]>>Ask an admin"), heard("bob"));
	}
}
