package org.bukkit.inventory;

import org.bukkit.material.MaterialData;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public class ItemStack {
	private final int typeId, amount;
	private final MaterialData data;

	public ItemStack(int typeId, int amount, byte data) {
		this.typeId = typeId;
		this.amount = amount;
		this.data = new MaterialData(data);
	}

	public int getTypeId() {
		return typeId;
	}

	public int getAmount() {
		return amount;
	}

	public MaterialData getData() {
		return data;
	}

	/**
	 * Always 64, unlike Bukkit's per-material limit.
	 */
	public int getMaxStackSize() {
		return 64;
	}
}
