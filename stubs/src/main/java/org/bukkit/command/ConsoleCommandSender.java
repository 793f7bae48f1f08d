// Stand-in for the Bukkit API, which can't be had here.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
