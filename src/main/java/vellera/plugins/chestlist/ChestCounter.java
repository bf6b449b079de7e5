/*
 * Pairs a chest ID with a mutable count that starts at zero.
 */
package vellera.plugins.chestlist;

public class ChestCounter {
	public final int chestId;
	public int count = 0;
	public ChestCounter(int chestId) {
		this.chestId = chestId;
	}
}
