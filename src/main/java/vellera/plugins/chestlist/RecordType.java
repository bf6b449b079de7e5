/*
 * Kinds of logged events; save stores each ordinal as a byte, so their order must stay fixed.
 */
package vellera.plugins.chestlist;

public enum RecordType {
	CREATE,
	TAKE,
	PUT,
	DESTROY,
	OPEN,
	DROP
}
