// Stand-in for the Bukkit API, which can't be had here: only the members that pigbsign calls.
package org.bukkit.block;

import org.bukkit.Location;

/**
 * A snapshot of a block. Changes reach the block only through update().
 */
public interface BlockState {

	Location getLocation();

	int getTypeId();

	boolean update();
}
