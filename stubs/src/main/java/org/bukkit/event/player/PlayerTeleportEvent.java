// Stand-in for the Bukkit 1.8.8 API (not the real one): a player is teleported.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
	public PlayerTeleportEvent(Player player) {
		super(player);
	}
}
