// Stand-in for the Bukkit API, which can't be had here: only the members that pigbsign calls.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	public Server getServer() {
		return Bukkit.getServer();
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}
}
