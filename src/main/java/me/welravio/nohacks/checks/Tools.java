/*
 * Keeps a shared list of player names for a short time after each teleport or death. Each event
 * adds the name, and a task 50 ticks later removes it again.
 */
package me.welravio.nohacks.checks;

import java.util.ArrayList;
import java.util.List;

import me.welravio.nohacks.main.NoHacks;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class Tools implements Listener {
	
	/**
	 * This list is public and static so other code can read it. A name can appear more than once
	 * when events overlap, and each delayed task removes only one copy.
	 */
	public static List<String> ltp = new ArrayList<String>();
	private NoHacks plugin;
	
	public Tools(NoHacks plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void  on(PlayerTeleportEvent e) {
		ltp.add(e.getPlayer().getName());
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			if (ltp.contains(e.getPlayer().getName())) ltp.remove(e.getPlayer().getName());
		}, 50);
	}

	@EventHandler
	public void  on(PlayerDeathEvent e) {
		ltp.add(e.getEntity().getName());
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			if (ltp.contains(e.getEntity().getName())) ltp.remove(e.getEntity().getName());
		}, 50);
	}
	
	
}
