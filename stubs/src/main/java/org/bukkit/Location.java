package org.bukkit;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public class Location {
	private final int x, y, z;

	/**
	 * Whole coordinates and no world, unlike Bukkit's Location.
	 */
	public Location(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getBlockX() {
		return x;
	}

	public int getBlockY() {
		return y;
	}

	public int getBlockZ() {
		return z;
	}
}
