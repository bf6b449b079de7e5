package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * Stand-in for the Bukkit API, which no registry here serves: a world's blocks by x, y, z; a block
 * never placed is a plain one.
 */
public class World {
	private final String name;
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		Block block = blocks.get(key(x, y, z));
		return block != null ? block : new Block(this, x, y, z, false);
	}

	public Block placeChest(int x, int y, int z) {
		Block block = new Block(this, x, y, z, true);
		blocks.put(key(x, y, z), block);
		return block;
	}

	public void removeBlock(Block block) {
		blocks.remove(key(block.getX(), block.getY(), block.getZ()));
	}

	private static String key(int x, int y, int z) {
		return x + " " + y + " " + z;
	}
}
