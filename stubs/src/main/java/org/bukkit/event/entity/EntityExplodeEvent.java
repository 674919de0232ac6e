// Stand-in for the Bukkit 1.8.8 API (not the real one): an entity, such as TNT or a creeper, explodes.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class EntityExplodeEvent {
	private final EntityType type;
	private final Location location;

	public EntityExplodeEvent(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	public EntityType getEntityType() {
		return type;
	}

	public Location getLocation() {
		return location;
	}
}
