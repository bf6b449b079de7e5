/*
 * One tracked chest: its ID, its index into the plugin's worlds list, its block coordinates, and
 * its event records in logging order.
 */
package vellera.plugins.chestlist;

import java.util.ArrayList;

public class CLChest {
	public final int chestID, worldID, x, y, z;
	public final ArrayList<ChestRecord> records;
	public CLChest(int chestID, int worldID, int x, int y, int z, int currentSize) {
		this.chestID = chestID;
		this.worldID = worldID;
		this.x = x;
		this.y = y;
		this.z = z;
		records = new ArrayList<ChestRecord>(Math.min(currentSize, 10));
	}
}
