// Stand-in for the Bukkit API, which can't be had here: only the members that pigbsign calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

	Material getType();

	BlockState getState();

	World getWorld();

	Location getLocation();
}
