package org.bukkit.inventory;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public interface InventoryHolder {
	Inventory getInventory();
}
