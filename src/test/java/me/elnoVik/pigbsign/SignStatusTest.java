/*
 * Checks ServerPing against a StandInServer acting as the lobby, and the sign refresh against
 * entries written to sign.yml before the plugin starts. The lobby listens on a port picked by
 * closedPort, with a coloured MOTD, a maximum of 20 and one joined player.
 */
package me.elnoVik.pigbsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

public class SignStatusTest extends StandInTest {

	int lobbyPort;
	StandInServer lobby;

	@After
	public void stopLobby() throws IOException {
		lobby.stop();
	}

	@Before
	public void startLobby() throws IOException {
		lobbyPort = closedPort();
		// The MOTD holds § codes and a space, so ping must split on the last two § marks; carol's
		// join makes the online count 1.
		lobby = new StandInServer("--port", Integer.toString(lobbyPort), "--motd", "§aLobby §lNew", "--max", "20");
		lobby.join("carol");
	}

	@Test
	public void pingReadsTheMotdWithItsColourCodesAndTheCounts() throws Exception {
		assertArrayEquals(new String[] {"§aLobby §lNew", "1", "20"}, new ServerPing("127.0.0.1", lobbyPort).ping());
	}

	@Test
	public void pingOfAClosedPortOrAMalformedAnswerIsOffline() throws Exception {
		assertEquals(1, new ServerPing("127.0.0.1", closedPort()).ping().length);
		try (ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = other.accept()) {
					DataOutputStream out = new DataOutputStream(client.getOutputStream());
					out.writeByte(0xFF);
					out.writeShort(12);
					// These 12 characters split into "§aLobby", "x" and "20"; "x" fails
					// Integer.parseInt, so the answer counts as offline.
					out.writeChars("§aLobby§x§20");
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}).start();
			assertEquals(1, new ServerPing("127.0.0.1", other.getLocalPort()).ping().length);
		}
	}

	@Test
	public void refreshShowsOnlineAndOfflineSignsAndSkipsRemovedEntriesAndUnloadedWorlds() throws Exception {
		// Each row is state, name, port and world; row i becomes ID i+1 at block X i, so the
		// removed entry, the nether entry, the online lobby and the closed port sit at X 0 to 3.
		Object[][] entries = {{"removed", "old", lobbyPort, "world"}, {"ok", "far", lobbyPort, "nether"}, {"ok", "lobby", lobbyPort, "world"},
				{"ok", "dead", closedPort(), "world"}};
		YamlConfiguration signs = new YamlConfiguration();
		for (int i = 0; i < entries.length; i++) {
			String key = (i + 1) + ".loc.sign.";
			signs.set(key + "X", i);
			signs.set(key + "Y", 64);
			signs.set(key + "Z", 0);
			signs.set(key + "World", entries[i][3]);
			signs.set(key + "state", entries[i][0]);
			signs.set(key + "name", entries[i][1]);
			signs.set(key + "ip", "127.0.0.1");
			signs.set(key + "port", entries[i][2]);
		}
		signs.save(new File(FOLDER, "sign.yml"));
		start();
		server.join("builder");
		for (int i = 0; i < entries.length; i++) {
			// Placeholder lines show whether the refresh rewrote each sign.
			server.sign("builder", i, 64, 0, "a", "b", "c", "d");
		}
		server.tick(110);
		assertEquals("SIGN_POST a|b|c|d", server.block(0, 64, 0).look());
		assertEquals("SIGN_POST a|b|c|d", server.block(1, 64, 0).look());
		assertEquals("SIGN_POST [server]|lobby|§aLobby §lNew|§01§8/§020", server.block(2, 64, 0).look());
		assertEquals("SIGN_POST [server]|dead|§4§lOFFLINE|§4- §8/§4 -", server.block(3, 64, 0).look());
	}
}
