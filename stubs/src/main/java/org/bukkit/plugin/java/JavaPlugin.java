package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

/** Stand-in for the Bukkit API, which no registry here serves: the server calls init, then onEnable. */
public abstract class JavaPlugin implements CommandExecutor {
	private Server server;
	private File dataFolder;
	private ClassLoader classLoader;
	private Logger logger;

	public final void init(Server server, File dataFolder, ClassLoader classLoader, String name) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
		// A plain Logger by name, whereas Bukkit gives a PluginLogger that prefixes each message
		// with the plug-in's name.
		logger = Logger.getLogger(name);
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	protected final ClassLoader getClassLoader() {
		return classLoader;
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginCommand getCommand(String name) {
		return server.getPluginCommand(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
