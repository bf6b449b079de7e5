package org.bukkit.event;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public abstract class Event {
	/** Nothing on the stand-in server cancels an event. */
	public boolean isCancelled() {
		return false;
	}
}
