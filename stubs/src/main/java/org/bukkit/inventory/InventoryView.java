package org.bukkit.inventory;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API, which no registry here serves: raw slots below the top's size are
 * the top's, the rest the bottom's in order.
 */
public class InventoryView {
	private final Inventory top, bottom;
	private final Player player;

	public InventoryView(Inventory top, Inventory bottom, Player player) {
		this.top = top;
		this.bottom = bottom;
		this.player = player;
	}

	public Inventory getTopInventory() {
		return top;
	}

	public Inventory getBottomInventory() {
		return bottom;
	}

	public Player getPlayer() {
		return player;
	}

	public ItemStack getItem(int rawSlot) {
		return rawSlot < top.getSize() ? top.getItem(rawSlot) : bottom.getItem(rawSlot - top.getSize());
	}

	public void setItem(int rawSlot, ItemStack item) {
		if (rawSlot < top.getSize())
			top.setItem(rawSlot, item);
		else
			bottom.setItem(rawSlot - top.getSize(), item);
	}
}
