package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Stand-in for the Bukkit API, which no registry here serves: a chest beside another on x or z
 * forms a double chest with it, whose left side is the one with the lower x, or the lower z.
 */
public class Chest extends BlockState implements InventoryHolder {
	public Chest(Block block) {
		super(block);
	}

	public Inventory getBlockInventory() {
		return block.inventory;
	}

	@Override
	public Inventory getInventory() {
		int[][] sides = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};
		for (int[] side : sides) {
			Block other = getWorld().getBlockAt(getX() + side[0], getY(), getZ() + side[1]);
			if (other.inventory != null) {
				Chest chest = new Chest(other);
				boolean otherIsLeft = side[0] + side[1] < 0;
				return new DoubleChest(otherIsLeft ? chest : this, otherIsLeft ? this : chest).getInventory();
			}
		}
		return getBlockInventory();
	}
}
