/*
 * Drives the add and remove scans of ServerSign through a StandInServer and reads sign.yml back
 * from disk to check what was saved. Indexes into heard count every line the admin received, seven
 * per successful add.
 */
package me.elnoVik.pigbsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class SignTest extends StandInTest {

	FileConfiguration signs() {
		return YamlConfiguration.loadConfiguration(new File(FOLDER, "sign.yml"));
	}

	@Test
	public void writingABungeeSignStoresIt() throws Exception {
		start();
		server.join("admin", "pigbsign.serversign");
		server.sign("admin", 3, 64, -2, "[BUNGEE]", "lobby", "127.0.0.1", "25566");
		// With no file yet, the scan's first run finds no state at ID 1 and stores the sign there.
		server.tick(1);
		// The example lines come from the plugin's messages, not the sign; the lone " " is an
		// example line set to ?UNUSED?.
		assertEquals(Arrays.asList("[pigbsign]>>Making Sign please wait....", "[pigbsign]>>[Example]", "[pigbsign]>>bungeename:",
				"[pigbsign]>>ip:127.0.0.1", "[pigbsign]>>port:25565", " ", "[pigbsign]>>Successful generate Sign (ID=1)"), heard("admin"));
		String[] stored = {"X", "3", "Y", "64", "Z", "-2", "World", "world", "name", "lobby", "bungeename", "lobby", "ip", "127.0.0.1", "port", "25566", "state", "ok"};
		for (int i = 0; i < stored.length; i += 2) {
			assertEquals(stored[i + 1], signs().getString("1.loc.sign." + stored[i]));
		}
	}

	@Test
	public void breakingAServerSignWithAGoldAxeRemovesItAndFreesItsId() throws Exception {
		start();
		server.join("admin", "pigbsign.serversign", "pigbsign.sign");
		server.sign("admin", 0, 64, 0, "[bungee]", "lobby", "127.0.0.1", Integer.toString(closedPort()));
		server.tick(110);
		server.hold("admin", Material.GOLD_AXE);
		server.breakBlock("admin", 0, 64, 0);
		server.tick(1);
		assertEquals("AIR", server.block(0, 64, 0).look());
		assertEquals("removed", signs().getString("1.loc.sign.state"));
		assertEquals("[pigbsign]>>Successful removed Sign (ID=1)", heard("admin").get(7));

		// ID 1 is now "removed", so the add scan stops there at once and reuses it.
		server.sign("admin", 5, 64, 5, "[bungee]", "hub", "127.0.0.1", "25567");
		server.tick(1);
		assertEquals("hub", signs().getString("1.loc.sign.name"));
		assertEquals("ok", signs().getString("1.loc.sign.state"));
	}

	@Test
	public void refusedRequestsChangeNothing() throws Exception {
		start();
		server.join("guest");
		server.join("admin", "pigbsign.serversign", "pigbsign.sign");
		server.sign("guest", 0, 64, 0, "[bungee]", "lobby", "127.0.0.1", "25566");
		server.tick(1);
		assertFalse(new File(FOLDER, "sign.yml").exists());

		server.sign("admin", 1, 64, 0, "[bungee]", "lobby", "127.0.0.1", "25566");
		server.tick(1);
		// The scan reaches ID 1 with the same block and world and reports signexists; index 13
		// follows 7 add messages and 6 for this try.
		server.sign("admin", 1, 64, 0, "[bungee]", "hub", "127.0.0.1", "25567");
		server.tick(1);
		assertEquals("[pigbsign]>>The Sign at this Location is already created (ID=1)", heard("admin").get(13));
		assertEquals("lobby", signs().getString("1.loc.sign.name"));
		assertNull(signs().getString("2.loc.sign.state"));

		server.sign("guest", 2, 64, 0, "[server]", "lobby", "§aLobby", "§01§8/§020");
		server.breakBlock("guest", 2, 64, 0);
		// The guest lacks the permission and the admin holds no gold axe, so both breaks are
		// cancelled.
		server.breakBlock("admin", 2, 64, 0);
		assertEquals("SIGN_POST [server]|lobby|§aLobby|§01§8/§020", server.block(2, 64, 0).look());
		assertEquals(Arrays.asList("[pigbsign]>>§cYOU NOT HAVE THE PERMISSION", "[pigbsign]>>§cYOU NOT HAVE THE PERMISSION"), heard("guest"));
		assertEquals("[pigbsign]>>Please use a Gold Axe", heard("admin").get(14));

		server.sign("guest", 3, 64, 0, "Welcome");
		server.breakBlock("admin", 3, 64, 0);
		assertEquals("AIR", server.block(3, 64, 0).look());
		assertEquals(15, heard("admin").size());

		// "port" fails parseInt, so ID 2 gets the error and nothing is stored; two ticks cover IDs
		// 1 and 2. The lock is released, so the retry also lands on ID 2.
		server.sign("admin", 4, 64, 0, "[bungee]", "hub", "127.0.0.1", "port");
		server.tick(2);
		server.sign("admin", 4, 64, 0, "[bungee]", "hub", "127.0.0.1", "25567");
		server.tick(2);
		assertEquals("[pigbsign]>>Could not generate Sign (ID=2)", heard("admin").get(21));
		assertEquals("[pigbsign]>>Successful generate Sign (ID=2)", heard("admin").get(28));
	}

	@Test
	public void breakingASignRemovesTheEntryOfItsOwnWorld() throws Exception {
		YamlConfiguration stored = new YamlConfiguration();
		stored.set("1.loc.sign.World", "nether");
		stored.set("2.loc.sign.World", "world");
		for (String id : new String[] {"1", "2"}) {
			stored.set(id + ".loc.sign.X", 0);
			stored.set(id + ".loc.sign.Y", 64);
			stored.set(id + ".loc.sign.Z", 0);
			stored.set(id + ".loc.sign.state", "ok");
		}
		stored.save(new File(FOLDER, "sign.yml"));
		start();
		server.join("admin", "pigbsign.sign");
		server.hold("admin", Material.GOLD_AXE);
		// ID 1 shares the coordinates but lies in nether, so the world check skips it and the
		// second tick matches ID 2.
		server.sign("admin", 0, 64, 0, "[server]", "lobby", "§4§lOFFLINE", "");
		server.breakBlock("admin", 0, 64, 0);
		server.tick(2);
		assertEquals("ok", signs().getString("1.loc.sign.state"));
		assertEquals("removed", signs().getString("2.loc.sign.state"));
	}
}
