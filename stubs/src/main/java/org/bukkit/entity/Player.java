package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for the Bukkit API, which no registry here serves: an online player with a 36-slot
 * inventory, a cursor stack and a place in a world; messages print as "[name] text".
 */
public class Player implements CommandSender {
	private final String name;
	private final World world;
	private final Location location;
	private final PrintStream out;
	private final Inventory inventory = new Inventory(null, 36);
	private ItemStack cursor;
	private InventoryView view;
	private boolean op;

	public Player(String name, World world, Location location, PrintStream out) {
		this.name = name;
		this.world = world;
		this.location = location;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Every permission is held exactly when op; Bukkit also honours granted permissions.
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public ItemStack getItemOnCursor() {
		return cursor;
	}

	public void setItemOnCursor(ItemStack cursor) {
		this.cursor = cursor;
	}

	public InventoryView getOpenInventory() {
		return view;
	}

	/** Makes the inventory the top of this player's view, its own the bottom, and fires InventoryOpenEvent. */
	public InventoryView openInventory(Inventory top) {
		view = new InventoryView(top, inventory, this);
		Bukkit.getServer().getPluginManager().callEvent(new InventoryOpenEvent(view));
		return view;
	}
}
