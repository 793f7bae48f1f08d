package me.elnoVik.pigbsign;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * This runs the plug-in in the stand-in server, which loads it by its plugin.yml, in an empty
 * plugins folder under target/run.
 */
public abstract class StandInTest {

	static final File FOLDER = new File("plugins/pigbsign");
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandInServer server;

	@Before
	public void emptyFolder() throws IOException {
		File[] files = FOLDER.listFiles();
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
		System.setOut(new PrintStream(output, true, "UTF-8"));
	}

	@After
	public void stopServer() throws IOException {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * This starts the server and runs 41 ticks, so that a first start has reloaded with config.yml.
	 */
	void start() throws Exception {
		server = new StandInServer();
		server.load(getClass().getClassLoader());
		server.tick(41);
	}

	/**
	 * What reached the player, one line each.
	 */
	List<String> heard(String player) {
		List<String> heard = new ArrayList<>();
		for (String line : new String(output.toByteArray(), StandardCharsets.UTF_8).split(System.lineSeparator())) {
			if (line.startsWith(player + ": ")) {
				heard.add(line.substring(player.length() + 2));
			}
		}
		return heard;
	}

	static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
