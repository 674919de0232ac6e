// Stand-in for the Bukkit 1.8.8 API (not the real one): the entity types that NoHacks and the console name.
package org.bukkit.entity;

public enum EntityType {
	ARROW, PRIMED_TNT, MINECART_TNT, PLAYER, CREEPER
}
