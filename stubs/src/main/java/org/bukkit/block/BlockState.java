package org.bukkit.block;

import org.bukkit.World;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public class BlockState {
	final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public World getWorld() {
		return block.getWorld();
	}

	public int getX() {
		return block.getX();
	}

	public int getY() {
		return block.getY();
	}

	public int getZ() {
		return block.getZ();
	}
}
