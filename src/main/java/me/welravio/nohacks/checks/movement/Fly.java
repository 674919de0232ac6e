/*
 * Flags players who stay in the air without permission to fly. It checks a move when its start and
 * end, the three blocks below them and the eight blocks around them one level down are all air,
 * and rechecks it 10 ticks later. If the player has not dropped more than two blocks below the
 * destination by then, the first detection puts them in warn for 100 ticks. A repeat detection
 * while warned pulls them down to the ground and counts a flag. Reaching Fly.Kick resets the
 * count, kicks the player if Fly.DoKick is set, and notifies nohacks.msg holders, and each flag
 * expires after 1200 ticks. Names in wl are skipped.
 */
package me.welravio.nohacks.checks.movement;

import java.util.ArrayList;
import java.util.HashMap;

import me.welravio.nohacks.main.NoHacks;
import me.welravio.nohacks.tools.PlayerTools;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class Fly implements Listener {
	
	private NoHacks plugin;
	
	/**
	 * Holds names that skip the move check. A name can appear several times, and each timed task
	 * removes one copy.
	 */
	private ArrayList<String> wl = new ArrayList<>();
	/**
	 * Holds names warned in the last 100 ticks, so a second detection in that window counts as a
	 * flag.
	 */
	private ArrayList<String> warn = new ArrayList<>();
	private HashMap<String, Integer> kick_count = new HashMap<>();
	
	public Fly(NoHacks plugin) {
		this.plugin = plugin;
		// Every 1200 ticks both lists are emptied, dropping any exemptions or warnings still
		// pending.
		Bukkit.getScheduler().scheduleAsyncRepeatingTask(plugin, new BukkitRunnable() {
			@Override
			public void run() {
				wl.clear();
				warn.clear();
			}}, 1200, 1200);
	}
	
	@EventHandler
	public void onTNT(EntityExplodeEvent e) {
		// Scans every entity in the explosion's world and exempts players within 10 blocks. TNT
		// and TNT minecarts exempt them for 100 ticks, and other explosions for 50.
		for(Entity entity : e.getLocation().getWorld().getEntities()) {
			if(e.getLocation().distance(entity.getLocation()) < 10 && entity instanceof Player) {
				Player p = (Player) entity;
				wl.add(p.getName());
				Bukkit.getScheduler().runTaskLater(plugin, new BukkitRunnable() {
					@Override
					public void run() {
						if(wl.contains(p.getName())) wl.remove(p.getName());
					}}, (e.getEntityType().equals(EntityType.MINECART_TNT) || e.getEntityType().equals(EntityType.PRIMED_TNT)) ? 100 : 50);
			}
		}
	}
	
	
	private boolean checkAir(Location from, Location to) {
		// true when both locations, the blocks below them and the blocks around them one level down are air
		boolean pos0 = from.getBlock().getType().equals(Material.AIR)
				&& to.getBlock().getType().equals(Material.AIR);
		
		// pos1 to pos3 are the three blocks straight below. pos4 to pos11 are the eight neighbours
		// of the block one level down, so a block diagonally under the player counts as support.
		boolean pos1 = new Location(from.getWorld(), from.getX(), from.getY()-1, from.getZ()).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX(), to.getY()-1, to.getZ()).getBlock().getType().equals(Material.AIR);
		
		boolean pos2 = new Location(from.getWorld(), from.getX(), from.getY()-2, from.getZ()).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX(), to.getY()-2, to.getZ()).getBlock().getType().equals(Material.AIR);
		
		boolean pos3 = new Location(from.getWorld(), from.getX(), from.getY()-3, from.getZ()).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX(), to.getY()-3, to.getZ()).getBlock().getType().equals(Material.AIR);

		boolean pos4 = new Location(from.getWorld(), from.getX()+1, from.getY()-1, from.getZ()+1).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX()+1, to.getY()-1, to.getZ()+1).getBlock().getType().equals(Material.AIR);

		boolean pos5 = new Location(from.getWorld(), from.getX()-1, from.getY()-1, from.getZ()-1).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX()-1, to.getY()-1, to.getZ()-1).getBlock().getType().equals(Material.AIR);
	

		boolean pos6 = new Location(from.getWorld(), from.getX()+1, from.getY()-1, from.getZ()-1).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX()+1, to.getY()-1, to.getZ()-1).getBlock().getType().equals(Material.AIR);
	

		boolean pos7 = new Location(from.getWorld(), from.getX()-1, from.getY()-1, from.getZ()+1).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX()-1, to.getY()-1, to.getZ()+1).getBlock().getType().equals(Material.AIR);
	
		
		boolean pos8 = new Location(from.getWorld(), from.getX()-1, from.getY()-1, from.getZ()).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX()-1, to.getY()-1, to.getZ()).getBlock().getType().equals(Material.AIR);
	

		boolean pos9 = new Location(from.getWorld(), from.getX(), from.getY()-1, from.getZ()+1).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX(), to.getY()-1, to.getZ()+1).getBlock().getType().equals(Material.AIR);
	

		boolean pos10 = new Location(from.getWorld(), from.getX(), from.getY()-1, from.getZ()-1).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX(), to.getY()-1, to.getZ()-1).getBlock().getType().equals(Material.AIR);
		

		boolean pos11 = new Location(from.getWorld(), from.getX()+1, from.getY()-1, from.getZ()).getBlock().getType().equals(Material.AIR)
				&& new Location(to.getWorld(), to.getX()+1, to.getY()-1, to.getZ()).getBlock().getType().equals(Material.AIR);
	
		// All twelve positions must be air for both locations. Any block other than AIR, including
		// water, returns false.
		if(pos0 && pos1 && pos2 && pos3 && pos4 && pos5 && pos6 && pos7 && pos8 && pos9 && pos10 && pos11) return true;
		return false;
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
			// Players allowed to fly are never checked.
			if(e.getPlayer().getAllowFlight()) return;
		
			if(wl.contains(e.getPlayer().getName())) return;
			
			// The name is added before the air test, so each player is checked at most once per 11
			// ticks. Moves in that span return at the wl check.
			wl.add(e.getPlayer().getName());
			Bukkit.getScheduler().runTaskLater(plugin, new BukkitRunnable() {

				@Override
				public void run() {
					if(wl.contains(e.getPlayer().getName())) wl.remove(e.getPlayer().getName());
				}}, 11L);
			

			
			// The test result is acted on only after a 10-tick delay, which gives a normal jump or
			// fall time to descend.
			if(checkAir(e.getFrom(), e.getTo())) {
				Bukkit.getScheduler().runTaskLater(plugin, new BukkitRunnable() {

					@Override
					public void run() {
						// Example: with a destination Y of 70, the player passes only if their Y
						// is below 68 after the delay. Otherwise they count as still in the air.
						if(e.getPlayer().getLocation().getY() >= e.getTo().getY()-2 ) {
							if(warn.contains(e.getPlayer().getName())) {
									// Moves the player down one block, then keeps lowering them
									// one block at a time while the block beneath is air and Y is
									// above 0. This leaves them standing on the first block that
									// is not air.
									e.getPlayer().teleport(e.getPlayer().getLocation().subtract(0, 1, 0));
									while(e.getPlayer().isOnline() && new Location(e.getPlayer().getLocation().getWorld(), e.getPlayer().getLocation().getX(), e.getPlayer().getLocation().getY()-1,  e.getPlayer().getLocation().getZ()).getBlock().getType().equals(Material.AIR) && e.getPlayer().getLocation().getY() > 0) 
										e.getPlayer().teleport(e.getPlayer().getLocation().subtract(0, 1, 0));	
									if(!kick_count.containsKey(e.getPlayer().getName())) kick_count.put(e.getPlayer().getName(), 0);
									kick_count.put(e.getPlayer().getName(), kick_count.get(e.getPlayer().getName())+1);
									// With Fly.Kick at 3, the third flag within the 1200-tick
									// window triggers the kick and the messages.
									if(kick_count.get(e.getPlayer().getName()) >= plugin.getConfig().getDouble("Fly.Kick")) {
										kick_count.remove(e.getPlayer().getName());
										if(plugin.getConfig().getBoolean("Fly.DoKick")) {
											PlayerTools.kick(e.getPlayer(), "Fly");
										}
										for(Player all : Bukkit.getOnlinePlayers()) {
											if(all.hasPermission("nohacks.msg")) {
												if(!plugin.getConfig().getBoolean(e.getPlayer().getName()+".Message.All") && !plugin.getConfig().getBoolean(e.getPlayer().getName()+".Message.Fly")) {
													all.sendMessage(NoHacks.pre + "\u00c2\u00a7fDetected modification \u00c2\u00a7c(player: " + e.getPlayer().getName() + ", mod: Fly)");
												}
											}
										}
									}
									// Takes this flag back off after 1200 ticks. Names removed by
									// a reset are skipped.
									Bukkit.getScheduler().runTaskLater(plugin, () -> {
										if (kick_count.containsKey(e.getPlayer().getName())) kick_count.put(e.getPlayer().getName(), kick_count.get(e.getPlayer().getName())-1);
									}	, 1200L);
								// Returning here stops the name from being added to warn again, so
								// it stays only until its own 100-tick removal.
								return;
							}
							// This is a first detection. The player gets a 100-tick window in
							// which another detection becomes a flag.
							warn.add(e.getPlayer().getName());
							Bukkit.getScheduler().runTaskLater(plugin, new BukkitRunnable() {

								@Override
								public void run() {
									if(warn.contains(e.getPlayer().getName())) warn.remove(e.getPlayer().getName());
								}}, 100L);
						}
					}}, 10L);
			}
	}
	
}
