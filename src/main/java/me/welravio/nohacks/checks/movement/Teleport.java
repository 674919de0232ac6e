/*
 * Flags players whose horizontal position jumps by more than Teleport.Distance between a move
 * event and a sample taken 20 ticks later. Players who are flying when the move fires, or whose
 * name is in Tools.ltp, are skipped. Each violation raises a per-name counter, and every raise
 * expires after 1200 ticks. Reaching Teleport.Kick clears the counter, may kick the player and
 * notifies staff. Unlike Speed, the player is never moved back.
 */
package me.welravio.nohacks.checks.movement;

import java.util.HashMap;
import java.util.Map;

import me.welravio.nohacks.checks.Tools;
import me.welravio.nohacks.main.NoHacks;
import me.welravio.nohacks.tools.PlayerTools;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class Teleport
implements Listener {
    private NoHacks plugin;
    /**
     * Keyed by player name, raised once per violation and lowered one by one 1200 ticks later.
     */
    private Map<String, Integer> kick_count = new HashMap<String, Integer>();

    public Teleport(NoHacks plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void on(PlayerMoveEvent e) {
        if (!e.getPlayer().isOnline()) return;
        final Player p = e.getPlayer();
        // Flight is tested only at event time, so a player who starts flying within the 20 ticks
        // is still measured.
        if (p.isFlying()) {
            return;
        }
        if (Tools.ltp.contains(e.getPlayer().getName())) return;
        final Location loc = p.getLocation();
        // Y is zeroed on both samples, so only horizontal distance is compared.
        loc.setY(0.0);
        Bukkit.getScheduler().runTaskLater(this.plugin, new Runnable(){

            @Override
            public void run() {
                if (!p.isOnline()) return;
                if (Tools.ltp.contains(p.getName())) return;
                Location newloc = p.getLocation();
                newloc.setY(0.0);
                // For example, with Teleport.Distance 10, moving 12 blocks over 20 ticks counts as
                // a violation.
                if (!(loc.distance(newloc) > Teleport.this.plugin.getConfig().getDouble("Teleport.Distance"))) return;
                if (!Teleport.this.kick_count.containsKey(p.getName())) {
                    Teleport.this.kick_count.put(p.getName(), 0);
                }
                Teleport.this.kick_count.put(p.getName(), Teleport.this.kick_count.get(p.getName()) + 1);
                // The counter is cleared before kicking, so the next violation starts again from
                // 1.
                if (Teleport.this.kick_count.get(p.getName()) >= Teleport.this.plugin.getConfig().getDouble("Teleport.Kick")) {
                    Teleport.this.kick_count.remove(p.getName());
                    if (Teleport.this.plugin.getConfig().getBoolean("Teleport.DoKick")) {
                        PlayerTools.kick(p, "Teleport");
                    }
                    for (Player all : Bukkit.getOnlinePlayers()) {
                        // Staff with nohacks.msg are told unless the config holds true under the
                        // player's name at Message.All or Message.Teleport.
                        if (!all.hasPermission("nohacks.msg") || Teleport.this.plugin.getConfig().getBoolean(p.getName() + ".Message.All") || Teleport.this.plugin.getConfig().getBoolean(p.getName() + ".Message.Teleport")) continue;
                        all.sendMessage(NoHacks.pre + "\u00c2" + "\u00a7fDetected modification \u00c2" + "\u00a7c(player: " + p.getName() + ", mod: Teleport)");
                    }
                }
                Bukkit.getScheduler().runTaskLater(Teleport.this.plugin, new Runnable(){

                    @Override
                    public void run() {
                        // The decrement is dropped when the counter was cleared by a reset in
                        // between.
                        if (!Teleport.this.kick_count.containsKey(p.getName())) return;
                        Teleport.this.kick_count.put(p.getName(), Teleport.this.kick_count.get(p.getName()) - 1);
                    }

                }, 1200L);
            }

        }, 20L);
    }

}
