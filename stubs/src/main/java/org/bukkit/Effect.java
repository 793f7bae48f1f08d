// Stand-in for the Bukkit API, which can't be had here: only the effect that pigbsign plays.
package org.bukkit;

public enum Effect {
	STEP_SOUND
}
