/*
 * One logged chest event: its kind, the player's index into the plugin's players list (-1 when
 * none), item ID, amount, data value and epoch-millisecond timestamp.
 */
package vellera.plugins.chestlist;

public class ChestRecord {
	public final RecordType type;
	public final int playerId;
	public final int itemid;
	public final int amount;
	public final byte data;
	public final long timestamp;
	
	public ChestRecord(RecordType type, int playerId, int itemid, int amount, byte data, long timestamp) {
		this.itemid = itemid;
		this.type = type;
		this.playerId = playerId;
		this.amount = amount;
		this.data = data;
		this.timestamp = timestamp;
	}
}
