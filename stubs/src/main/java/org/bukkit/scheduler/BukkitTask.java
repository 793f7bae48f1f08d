// Stand-in for the Bukkit API, which can't be had here.
package org.bukkit.scheduler;

public interface BukkitTask {
}
