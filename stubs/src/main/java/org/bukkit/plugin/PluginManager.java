package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public interface PluginManager {
	void registerEvents(Listener listener, JavaPlugin plugin);

	void callEvent(Event event);
}
