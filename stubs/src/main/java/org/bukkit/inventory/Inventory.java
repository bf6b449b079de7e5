package org.bukkit.inventory;

/**
 * Stand-in for the Bukkit API, which no registry here serves: slots of stacks, null where empty; a
 * double chest's inventory is its two halves one after the other.
 */
public class Inventory {
	private final InventoryHolder holder;
	private final ItemStack[] slots;
	private final Inventory left, right;

	public Inventory(InventoryHolder holder, int size) {
		this.holder = holder;
		slots = new ItemStack[size];
		left = right = null;
	}

	public Inventory(InventoryHolder holder, Inventory left, Inventory right) {
		this.holder = holder;
		slots = null;
		this.left = left;
		this.right = right;
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public int getSize() {
		return slots != null ? slots.length : left.getSize() + right.getSize();
	}

	/**
	 * Always 64 here with no setter, whereas Bukkit's Inventory can change it through
	 * setMaxStackSize.
	 */
	public int getMaxStackSize() {
		return 64;
	}

	public ItemStack getItem(int index) {
		if (slots != null)
			return slots[index];
		return index < left.getSize() ? left.getItem(index) : right.getItem(index - left.getSize());
	}

	public void setItem(int index, ItemStack item) {
		if (slots != null)
			slots[index] = item;
		else if (index < left.getSize())
			left.setItem(index, item);
		else
			right.setItem(index - left.getSize(), item);
	}

	public ItemStack[] getContents() {
		ItemStack[] contents = new ItemStack[getSize()];
		for (int i = 0; i < contents.length; i++)
			contents[i] = getItem(i);
		return contents;
	}

	public int firstEmpty() {
		for (int i = 0; i < getSize(); i++)
			if (getItem(i) == null)
				return i;
		return -1;
	}
}
