// Stand-in for the Bukkit 1.8.8 API (not the real one): something in the world, such as a player or an arrow.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
	private final String name;
	private final EntityType type;
	private Location location;

	public Entity(String name, EntityType type, Location location) {
		this.name = name;
		this.type = type;
		this.location = location;
	}

	public Location getLocation() {
		return location.clone();
	}

	// the server moves the entity here
	public void setLocation(Location location) {
		this.location = location.clone();
	}

	public String getName() {
		return name;
	}

	public EntityType getType() {
		return type;
	}
}
