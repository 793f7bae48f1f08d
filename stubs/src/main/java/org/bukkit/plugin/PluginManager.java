// Stand-in for the Bukkit API, which can't be had here: only the members that pigbsign calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

	void registerEvents(Listener listener, Plugin plugin);
}
