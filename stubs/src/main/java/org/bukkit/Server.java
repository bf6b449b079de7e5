package org.bukkit;

import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public interface Server {
	PluginManager getPluginManager();

	Collection<Player> getOnlinePlayers();

	World getWorld(String name);

	PluginCommand getPluginCommand(String name);
}
