package org.bukkit;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public enum ChatColor {
	YELLOW('e'),
	RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
