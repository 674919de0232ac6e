// Stand-in for the Bukkit 1.8.8 API (not the real one): a flat world, STONE below y 64 and AIR above, unless a block is set.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
	private final Map<List<Integer>, Material> blocks = new HashMap<>();

	public List<Entity> getEntities() {
		// Only online players are listed, unlike Bukkit, where every entity of the world is.
		return new ArrayList<Entity>(Bukkit.getOnlinePlayers());
	}

	public Block getBlockAt(int x, int y, int z) {
		Material type = blocks.get(Arrays.asList(x, y, z));
		return new Block(type != null ? type : y < 64 ? Material.STONE : Material.AIR);
	}

	public void setType(int x, int y, int z, Material type) {
		blocks.put(Arrays.asList(x, y, z), type);
	}
}
