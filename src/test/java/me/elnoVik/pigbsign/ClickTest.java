/*
 * Clicks signs placed in a StandInServer and compares what each player heard, read from the "name:
 * text" lines it prints. An online sign sends a BungeeCord Connect message, an offline one gives
 * only a message, sound and effect, and a raw BungeeCord message reaches the plugin.
 */
package me.elnoVik.pigbsign;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ClickTest extends StandInTest {

	@Test
	public void clickingAnOnlineSignConnectsThroughBungeeCord() throws Exception {
		start();
		server.join("alice");
		server.sign("alice", 0, 64, 0, "[server]", "lobby", "§aLobby", "§01§8/§020");
		server.click("alice", 0, 64, 0);
		assertEquals(Arrays.asList("[pigbsign]>>Teleport to lobby", "plugin message BungeeCord: Connect lobby"), heard("alice"));
	}

	@Test
	public void clickingAnOfflineSignSaysSoAndDoesNotConnect() throws Exception {
		start();
		server.join("alice");
		server.sign("alice", 0, 64, 0, "[server]", "lobby", "§4§lOFFLINE", "§4- §8/§4 -");
		server.click("alice", 0, 64, 0);
		assertEquals(Arrays.asList("[pigbsign]>>The Server lobby is Offline", "sound ZOMBIE_WOODBREAK at 0 64 0", "effect STEP_SOUND 63 at 0 64 0"), heard("alice"));
	}

	@Test
	public void aMessageOnBungeeCordReachesThePlugin() throws Exception {
		start();
		server.join("alice");
		server.message("alice", "BungeeCord", "SomeSubChannel");
		assertEquals(Arrays.asList("message on BungeeCord to pigbsign"), heard("alice"));
	}
}
