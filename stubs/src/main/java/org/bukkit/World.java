// Stand-in for the Bukkit API, which can't be had here: only the members that pigbsign calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {

	String getName();

	Block getBlockAt(Location location);
}
