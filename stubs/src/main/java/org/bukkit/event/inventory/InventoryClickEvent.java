package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public class InventoryClickEvent extends InventoryEvent {
	/**
	 * Just raw slot and two flags; Bukkit also keeps slot type, click type and action.
	 */
	private final int rawSlot;
	private final boolean right, shift;

	public InventoryClickEvent(InventoryView view, int rawSlot, boolean right, boolean shift) {
		super(view);
		this.rawSlot = rawSlot;
		this.right = right;
		this.shift = shift;
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public ItemStack getCurrentItem() {
		return getView().getItem(rawSlot);
	}

	public ItemStack getCursor() {
		return getWhoClicked().getItemOnCursor();
	}

	public boolean isLeftClick() {
		return !right;
	}

	public boolean isRightClick() {
		return right;
	}

	public boolean isShiftClick() {
		return shift;
	}

	public Player getWhoClicked() {
		return getView().getPlayer();
	}
}
