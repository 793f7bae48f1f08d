// Stand-in for the Bukkit API, which can't be had here: only the members that pigbsign calls.
package org.bukkit.block;

public interface Sign extends BlockState {

	String getLine(int index);

	void setLine(int index, String line);
}
