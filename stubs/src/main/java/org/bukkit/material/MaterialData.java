package org.bukkit.material;

/** Stand-in for the Bukkit API, which no registry here serves: only what ChestList calls. */
public class MaterialData {
	private final byte data;

	public MaterialData(byte data) {
		this.data = data;
	}

	public byte getData() {
		return data;
	}
}
