package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public class InventoryOpenEvent extends InventoryEvent {
	public InventoryOpenEvent(InventoryView view) {
		super(view);
	}

	public Player getPlayer() {
		return getView().getPlayer();
	}
}
