// Stand-in for the Bukkit 1.8.8 API (not the real one): a block of the world.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private final Material type;

	public Block(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}
}
