// Stand-in for the Bukkit API, which can't be had here: only the members that pigbsign calls.
package org.bukkit.entity;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public interface Player extends CommandSender {

	World getWorld();

	void playSound(Location location, Sound sound, float volume, float pitch);

	void playEffect(Location location, Effect effect, int data);

	ItemStack getItemInHand();

	void sendPluginMessage(Plugin source, String channel, byte[] message);
}
