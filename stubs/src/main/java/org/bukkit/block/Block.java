package org.bukkit.block;

import org.bukkit.World;
import org.bukkit.inventory.Inventory;

/** Stand-in for the Bukkit API, which no registry here serves: a block is a chest of 27 slots or a plain one. */
public class Block {
	private final World world;
	private final int x, y, z;
	final Inventory inventory;

	public Block(World world, int x, int y, int z, boolean chest) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		inventory = chest ? new Inventory(new Chest(this), 27) : null;
	}

	public BlockState getState() {
		return inventory != null ? new Chest(this) : new BlockState(this);
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}
}
