/*
 * Flags damaged players who barely move after being hit. When a non-flying player takes damage
 * from an entity, their location is compared with a sample 30 ticks later. Moving less than
 * Velocity.Min without Slowness raises a per-name counter, and each raise expires after 1200
 * ticks. On reaching Velocity.Kick, the counter is cleared, health is set to 20 and an upward push
 * is applied. A test 20 ticks later then decides whether to kick and notify, and 60 ticks after
 * the push the earlier health is restored, less any damage taken since.
 */
package me.welravio.nohacks.checks.movement;

import java.util.HashMap;
import java.util.Map;

import me.welravio.nohacks.main.NoHacks;
import me.welravio.nohacks.tools.PlayerTools;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffectType;

public class Velocity
implements Listener {
    private NoHacks plugin;
    /**
     * Violation count keyed by player name; it is cleared once the test push is triggered.
     */
    private Map<String, Integer> kick_count = new HashMap<String, Integer>();

    public Velocity(NoHacks plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player)) return;
        final Player p = (Player)e.getEntity();
        if (!p.isOnline()) {
            return;
        }
        // Players flying when hit are ignored. The delayed check does not look at flight again.
        if (p.isFlying()) {
            return;
        }
        final Location loc = p.getLocation();
        Bukkit.getScheduler().runTaskLater(this.plugin, new Runnable(){

            @Override
            public void run() {
                if (!p.isOnline()) return;
                Location newloc = p.getLocation();
                // Only moving less than Velocity.Min counts, and Slowness excuses any short move.
                // For example, with Min 0.5, a player displaced 0.3 blocks without Slowness
                // counts.
                if (!(loc.distance(newloc) < Velocity.this.plugin.getConfig().getDouble("Velocity.Min")) || p.hasPotionEffect(PotionEffectType.SLOW)) return;
                if (!Velocity.this.kick_count.containsKey(p.getName())) {
                    Velocity.this.kick_count.put(p.getName(), 0);
                }
                Velocity.this.kick_count.put(p.getName(), Velocity.this.kick_count.get(p.getName()) + 1);
                if (Velocity.this.kick_count.get(p.getName()) >= Velocity.this.plugin.getConfig().getDouble("Velocity.Kick")) {
                    // Health is saved before being raised to 20, so the restore task can give back
                    // the earlier value.
                    final double h = p.getHealth();
                    p.setHealth(20.0);
                    Velocity.this.kick_count.remove(p.getName());
                    // Adds a copy of the velocity with Y set to 1, so the vertical part becomes
                    // the old Y plus 1.
                    p.setVelocity(p.getVelocity().add(p.getVelocity().setY(1).clone()).clone());
                    final Location vloc = p.getLocation();
                    Bukkit.getScheduler().runTaskLater(Velocity.this.plugin, new Runnable(){

                        @Override
                        public void run() {
                            if (!p.isOnline() || p.isDead()) return;
                            // Moving at least Velocity.Min from the post-push location within 20
                            // ticks clears the player.
                            if (!(p.getLocation().distance(vloc) < Velocity.this.plugin.getConfig().getDouble("Velocity.Min"))) return;
                            // Subtracting a negative Y looks upward. A solid block one to four
                            // blocks above the player ends the test without action.
                            if (p.getLocation().subtract(0.0, -1.0, 0.0).getBlock().getType().isSolid()) {
                                return;
                            }
                            if (p.getLocation().subtract(0.0, -2.0, 0.0).getBlock().getType().isSolid()) {
                                return;
                            }
                            if (p.getLocation().subtract(0.0, -3.0, 0.0).getBlock().getType().isSolid()) {
                                return;
                            }
                            if (p.getLocation().subtract(0.0, -4.0, 0.0).getBlock().getType().isSolid()) {
                                return;
                            }
                            // A cobweb at the player's block, up to two above or two below it,
                            // also ends the test without action.
                            if (p.getLocation().getBlock().getType().equals(Material.WEB)) {
                                return;
                            }
                            if (p.getLocation().subtract(0.0, -1.0, 0.0).getBlock().getType().equals(Material.WEB)) {
                                return;
                            }
                            if (p.getLocation().subtract(0.0, -2.0, 0.0).getBlock().getType().equals(Material.WEB)) {
                                return;
                            }
                            if (p.getLocation().subtract(0.0, 1.0, 0.0).getBlock().getType().equals(Material.WEB)) {
                                return;
                            }
                            if (p.getLocation().subtract(0.0, 2.0, 0.0).getBlock().getType().equals(Material.WEB)) {
                                return;
                            }
                            // The kick depends on Velocity.DoKick, but the staff message below
                            // goes out either way.
                            if (Velocity.this.plugin.getConfig().getBoolean("Velocity.DoKick")) {
                                PlayerTools.kick(p, "Velocity");
                            }
                            for (Player all : Bukkit.getOnlinePlayers()) {
                                // Staff with nohacks.msg are told unless the config holds true
                                // under the player's name at Message.All or Message.Velocity.
                                if (!all.hasPermission("nohacks.msg") || Velocity.this.plugin.getConfig().getBoolean(p.getName() + ".Message.All") || Velocity.this.plugin.getConfig().getBoolean(p.getName() + ".Message.Velocity")) continue;
                                    all.sendMessage(NoHacks.pre + "\u00c2" + "\u00a7fDetected modification \u00c2" + "\u00a7c(player: " + p.getName() + ", mod: Velocity)");
                            }
                        }
                    }, 20L);
                    Bukkit.getScheduler().runTaskLater(Velocity.this.plugin, new Runnable(){

                        @Override
                        public void run() {
                            if (!p.isOnline() || p.isDead()) return;
                            // Health becomes current minus 20 plus the saved value, kept between 0
                            // and max health. For example, saved 14 and now 18 gives 12, so damage
                            // taken since the push is kept.
                            p.setHealth(Math.min(p.getMaxHealth(), Math.max(0.0, p.getHealth() - 20.0 + h)));
                        }
                    }, 60L);
                }
                // Scheduled for every violation, including the one that triggered the push. The
                // decrement is dropped if the entry was cleared.
                Bukkit.getScheduler().runTaskLater(Velocity.this.plugin, new Runnable(){

                    @Override
                    public void run() {
                        if (!Velocity.this.kick_count.containsKey(p.getName())) return;
                        Velocity.this.kick_count.put(p.getName(), Velocity.this.kick_count.get(p.getName()) - 1);
                    }
                }, 1200L);
            }
        }, 30L);
    }

}
