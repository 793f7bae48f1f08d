// Stand-in for the Bukkit API, which can't be had here: only the members that the stand-in server
// calls.
package org.bukkit.plugin;

public interface Plugin {

	void onEnable();

	void onDisable();
}
