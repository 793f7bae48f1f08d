// Stand-in for the Bukkit API, which can't be had here: only the action that pigbsign checks.
package org.bukkit.event.block;

public enum Action {
	RIGHT_CLICK_BLOCK
}
