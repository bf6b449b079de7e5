package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit API, which no registry here serves: a command of plugin.yml, run by its
 * plug-in's onCommand until an executor is set.
 */
public class PluginCommand extends Command {
	private final String usage;
	private String permission;
	private CommandExecutor executor;

	public PluginCommand(String name, JavaPlugin plugin, String usage) {
		super(name);
		this.usage = usage;
		executor = plugin;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Checks the permission, runs the executor and, when it returns false, sends the usage line. */
	public void execute(CommandSender sender, String label, String[] args) {
		if (permission != null && !sender.hasPermission(permission)) {
			sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
		} else if (!executor.onCommand(sender, this, label, args) && usage != null) {
			sender.sendMessage(usage.replace("<command>", label));
		}
	}
}
