// Stand-in for a Bukkit server's player, which can't be had here: the console or a test acts as
// it, and whatever reaches it is printed with its name.
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class StandInPlayer implements Player {

	private final StandInServer server;
	private final String name;
	private final Set<String> permissions;
	ItemStack itemInHand = new ItemStack(Material.AIR);

	StandInPlayer(StandInServer server, String name, String... permissions) {
		this.server = server;
		this.name = name;
		this.permissions = new HashSet<>(Arrays.asList(permissions));
	}

	private void print(String text) {
		System.out.println(name + ": " + text);
	}

	private static String at(Location location) {
		return " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
	}

	@Override
	public void sendMessage(String message) {
		print(message);
	}

	@Override
	public boolean hasPermission(String name) {
		// Only the names given at join count here, while Bukkit also grants permissions by their
		// defaults, such as to operators.
		return permissions.contains(name);
	}

	@Override
	public World getWorld() {
		return server;
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		// Prints the sound with its block position, where Bukkit sends it to the player's client
		// instead.
		print("sound " + sound + at(location));
	}

	@Override
	public void playEffect(Location location, Effect effect, int data) {
		print("effect " + effect + " " + data + at(location));
	}

	@Override
	public ItemStack getItemInHand() {
		return itemInHand;
	}

	/**
	 * Prints the payload as the UTF strings that the BungeeCord proxy reads.
	 */
	@Override
	public void sendPluginMessage(Plugin source, String channel, byte[] message) {
		if (!server.outgoing.contains(Arrays.asList(source, channel))) {
			throw new IllegalArgumentException("Channel " + channel + " is not registered as outgoing");
		}
		StringBuilder text = new StringBuilder("plugin message " + channel + ":");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
		try {
			while (in.available() > 0) {
				text.append(' ').append(in.readUTF());
			}
		} catch (IOException e) {
			text.append(" (not UTF strings)");
		}
		print(text.toString());
	}
}
