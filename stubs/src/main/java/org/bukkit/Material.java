// Stand-in for the Bukkit API, which can't be had here: only the materials that pigbsign and the
// stand-in server use, with their 1.8 IDs.
package org.bukkit;

public enum Material {
	AIR(0), SIGN_POST(63), WALL_SIGN(68), GOLD_AXE(286), SIGN(323);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
