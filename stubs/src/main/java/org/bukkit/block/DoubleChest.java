package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public class DoubleChest implements InventoryHolder {
	private final Chest left;
	private final Inventory inventory;

	public DoubleChest(Chest left, Chest right) {
		this.left = left;
		inventory = new Inventory(this, left.getBlockInventory(), right.getBlockInventory());
	}

	public InventoryHolder getLeftSide() {
		return left;
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}
}
