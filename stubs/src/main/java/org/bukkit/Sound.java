// Stand-in for the Bukkit API, which can't be had here: only the sound that pigbsign plays.
package org.bukkit;

public enum Sound {
	ZOMBIE_WOODBREAK
}
