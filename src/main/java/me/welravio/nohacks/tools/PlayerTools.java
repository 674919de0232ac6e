/*
 * Keeps the plugin in a static field for the static kick helper, so the constructor must run
 * first.
 */
package me.welravio.nohacks.tools;

import me.welravio.nohacks.main.NoHacks;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerTools {
	private static NoHacks plugin;
	
	public PlayerTools(NoHacks main) {
		plugin = main;
	}
	
	public static void kick(final Player p, final String hack) {
		// runTask kicks on the main thread at a later tick.
		Bukkit.getScheduler().runTask(plugin, new BukkitRunnable() {
			public void run() {
				p.kickPlayer("§cNoHacks> §cYou were kicked, reason: §f"+hack);
			}
		});
	}
}
