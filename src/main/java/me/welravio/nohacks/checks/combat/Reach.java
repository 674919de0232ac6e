/*
 * Cancels damage from a player who hits a target farther away than Reach.Distance and counts these
 * hits for each player name. When the count reaches Reach.Kick, the count is reset, the player is
 * kicked if Reach.DoKick is set, and players with nohacks.msg are told unless the config sets that
 * player's Message.All or Message.Reach flag. Each counted hit is taken off again 1200 ticks
 * later.
 */
package me.welravio.nohacks.checks.combat;

import java.util.HashMap;
import java.util.Map;

import me.welravio.nohacks.main.NoHacks;
import me.welravio.nohacks.tools.PlayerTools;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class Reach implements Listener {

	private NoHacks plugin;
	
	/**
	 * Counts flagged hits for each player name, so the value is roughly the number of flags in the
	 * last 1200 ticks.
	 */
	private Map<String, Integer> kick_count = new HashMap<>();
	
	public Reach(NoHacks plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent e) {
	
		if(!(e.getDamager() instanceof Player)) return;
		Player p = (Player) e.getDamager();
		Entity tar =  e.getEntity();
		
		if(!p.isOnline()) return;
		
		// Measures the straight-line distance between the two locations. For example, with
		// Reach.Distance 4.0, a hit from 4.5 blocks away is cancelled and counted.
		if(p.getLocation().distance(tar.getLocation()) > plugin.getConfig().getDouble("Reach.Distance")) {
			
			e.setCancelled(true);
			if(!kick_count.containsKey(p.getName())) kick_count.put(p.getName(), 0);
			kick_count.put(p.getName(), kick_count.get(p.getName())+1);
			
			// The threshold is read as a double. With a value of 3, the action fires on the third
			// counted hit within the window.
			if(kick_count.get(p.getName()) >= plugin.getConfig().getDouble("Reach.Kick")) {
				kick_count.remove(p.getName());
				if(plugin.getConfig().getBoolean("Reach.DoKick")) {
					PlayerTools.kick(p, "Reach");
				}				
				for(Player all : Bukkit.getOnlinePlayers()) {
					if(all.hasPermission("nohacks.msg")) {
						if(!plugin.getConfig().getBoolean(p.getName()+".Message.All") && !plugin.getConfig().getBoolean(p.getName()+".Message.Reach")) {
							all.sendMessage(NoHacks.pre + "\u00c2\u00a7fDetected modification \u00c2\u00a7c(player: " + p.getName() + ", mod: Reach)");
						}
					}
				}
			}
				// This is scheduled for every flagged hit, including the one that reset the count.
				// The containsKey check skips names that the reset has removed.
				Bukkit.getScheduler().runTaskLater(plugin, () -> {
					if (kick_count.containsKey(p.getName())) kick_count.put(p.getName(), kick_count.get(p.getName())-1);
				}	, 1200L);
		}
	}	
}
