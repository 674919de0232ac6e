// Stand-in for the Bukkit 1.8.8 API (not the real one): the materials that NoHacks and the console name.
package org.bukkit;

public enum Material {
	AIR, STONE, WEB, ENDER_PEARL;

	public boolean isSolid() {
		return this == STONE;
	}
}
