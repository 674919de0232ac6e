// Stand-in for the Bukkit 1.8.8 API (not the real one): a player uses the item in his hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * No action or clicked block, unlike Bukkit's event.
 */
public class PlayerInteractEvent extends PlayerEvent {
	private final ItemStack item;

	public PlayerInteractEvent(Player player, ItemStack item) {
		super(player);
		this.item = item;
	}

	public ItemStack getItem() {
		return item;
	}
}
