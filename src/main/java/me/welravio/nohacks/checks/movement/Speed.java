/*
 * Catches players who cover too much horizontal ground between two position samples taken 30 ticks
 * apart, with an extra allowance for the Speed potion effect. Each move event records the player's
 * location with Y set to zero and schedules a comparison with a later sample. Arrow hits and ender
 * pearl use put the player's name on the shared wl list for a while, and move handling skips
 * anyone listed there or in Tools.ltp. A violation teleports the player back to the first sample
 * and raises a per-player counter; reaching Speed.Kick resets it, may kick, and notifies staff.
 * Each raise is undone 1200 ticks later, and a looser second comparison hands off to recheck for
 * one more round.
 */
package me.welravio.nohacks.checks.movement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.welravio.nohacks.checks.Tools;
import me.welravio.nohacks.main.NoHacks;
import me.welravio.nohacks.tools.PlayerTools;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class Speed
implements Listener {
    /**
     * Owning plugin, used both to schedule delayed tasks and to read every limit from its config
     * at the moment a check runs.
     */
    private NoHacks plugin;
    /**
     * Violation count keyed by the Player object. A scheduled task lowers it again by one 1200
     * ticks after each raise. It is removed when it reaches Speed.Kick, so the next violation
     * starts again from 1.
     */
    private Map<Player, Integer> kick_count = new HashMap<Player, Integer>();
    // players temporarily exempt from the check (hit by an arrow or throwing an ender pearl)
    private ArrayList<String> wl = new ArrayList<String>();

    public Speed(NoHacks plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void on(EntityDamageByEntityEvent e) {
        if (e.getDamager() == null) return;
        // Only arrow hits on players grant the exemption; every other damager or victim leaves the
        // list unchanged.
        if (!e.getDamager().getType().equals(EntityType.ARROW)) return;
        if (!(e.getEntity() instanceof Player)) return;
        // The list takes duplicates. A player hit twice holds two entries and stays exempt until
        // both delayed removals have run, since each removes only one occurrence.
        this.wl.add(e.getEntity().getName());
        // The exemption lasts 92 ticks, which is about 4.6 seconds at the server's 20 ticks per
        // second.
        Bukkit.getScheduler().runTaskLater(this.plugin, new BukkitRunnable(){

            @Override
            public void run() {
                if (!Speed.this.wl.contains(e.getEntity().getName())) return;
                Speed.this.wl.remove(e.getEntity().getName());
            }
        }, 92L);
    }

    @EventHandler
    public void on(PlayerInteractEvent e) {
        // getItem is null for an empty hand, so the type check below would fail without this
        // guard.
        if (e.getItem() == null) return;
        if (!e.getItem().getType().equals(Material.ENDER_PEARL)) return;
        // Any interaction while holding an ender pearl counts, whatever the action. The exemption
        // it grants lasts 150 ticks.
        this.wl.add(e.getPlayer().getName());
        Bukkit.getScheduler().runTaskLater(this.plugin, new BukkitRunnable(){

            @Override
            public void run() {
                if (!Speed.this.wl.contains(e.getPlayer().getName())) return;
                Speed.this.wl.remove(e.getPlayer().getName());
            }
        }, 150L);
    }

    @EventHandler
    public void on(PlayerMoveEvent e) {
        if (!e.getPlayer().isOnline()) return;
        final Player p = e.getPlayer();
        // Players listed in Tools.ltp are skipped both here and again when the delayed task runs.
        if (Tools.ltp.contains(e.getPlayer().getName())) return;
        if (this.wl.contains(e.getPlayer().getName())) return;
        // First sample. The height is kept in oldY so the penalty teleport can return the player
        // to their real Y rather than to zero.
        final Location loc = p.getLocation();
        final double oldY = loc.getY();
        // Zeroing Y makes the later distance horizontal only, so falling or jumping never counts
        // toward the limit.
        loc.setY(0.0);
        // Every move event schedules its own task, so a walking player has many overlapping
        // 30-tick comparisons running at once.
        Bukkit.getScheduler().runTaskLater(this.plugin, new Runnable(){

            @Override
            public void run() {
                if (!p.isOnline()) return;
                if (Tools.ltp.contains(p.getName())) return;
                if (Speed.this.wl.contains(e.getPlayer().getName())) {
                    return;
                }
                // Flight is checked only when the delayed task runs, not when the move event
                // fires.
                if (p.isFlying()) {
                    return;
                }
                Location newloc = p.getLocation();
                newloc.setY(0.0);
                // Both limits are multiplied by Speed.1CheckSpeed. For example, 1CheckSpeed 2 with
                // MaxNormal 5 gives 10 blocks over the 30 ticks.
                double maxNormal = Speed.this.plugin.getConfig().getDouble("Speed.1CheckSpeed") * Speed.this.plugin.getConfig().getDouble("Speed.MaxNormal");
                double maxSpeed = Speed.this.plugin.getConfig().getDouble("Speed.1CheckSpeed") * Speed.this.plugin.getConfig().getDouble("Speed.MaxSpeed");
                // Above the normal limit, a player with Speed gets the boosted limit, while one
                // without it is punished at once in the else branch.
                if (loc.distance(newloc) > maxNormal) {
                    if (p.hasPotionEffect(PotionEffectType.SPEED)) {
                        for (PotionEffect effect : p.getActivePotionEffects()) {
                            if (!effect.getType().equals(PotionEffectType.SPEED)) continue;
                            // The allowed distance is maxSpeed minus AddSpeed plus AddSpeed times
                            // the amplifier. For example, with maxSpeed 12 and AddSpeed 2, Speed I
                            // (amplifier 0) allows 10 and Speed II allows 12. Staying within it
                            // breaks out of the loop with no penalty.
                            if (!(loc.distance(newloc) > maxSpeed - Speed.this.plugin.getConfig().getDouble("Speed.AddSpeed") + Speed.this.plugin.getConfig().getDouble("Speed.AddSpeed") * effect.getAmplifier())) break;
                            // Restores the saved height before teleporting the player back to
                            // where the 30-tick window began.
                            loc.setY(oldY);
                            p.teleport(loc);
                            if (!Speed.this.kick_count.containsKey(p)) {
                                Speed.this.kick_count.put(p, 0);
                            }
                            Speed.this.kick_count.put(p, Speed.this.kick_count.get(p) + 1);
                            // The integer count is compared against a double from the config. For
                            // example, Kick 3 acts on the third violation that is still within its
                            // 1200-tick window.
                            if (Speed.this.kick_count.get(p) >= Speed.this.plugin.getConfig().getDouble("Speed.Kick")) {
                                // The count is removed before the kick so it restarts from zero
                                // for this player.
                                Speed.this.kick_count.remove(p);
                                if (Speed.this.plugin.getConfig().getBoolean("Speed.DoKick")) {
                                    PlayerTools.kick(p, "Speed");
                                    for (Player all : Bukkit.getOnlinePlayers()) {
                                        if (!all.hasPermission("nohacks.msg") || !Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.All") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.Speed")) continue;
                                    }
                                }
                                // Only players with nohacks.msg are told. The message is skipped
                                // when the config holds true under the offending player's name at
                                // Message.All or Message.Speed.
                                for (Player all : Bukkit.getOnlinePlayers()) {
                                    if (!all.hasPermission("nohacks.msg") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.All") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.Speed")) continue;
                                    all.sendMessage(NoHacks.pre + "\u00c2" + "\u00a7fDetected modification \u00c2" + "\u00a7c(player: " + p.getName() + ", mod: Speed)");
                                }
                            }
                            // Each violation expires after 1200 ticks. If the entry was removed by
                            // a reset in the meantime, the decrement is dropped.
                            Bukkit.getScheduler().runTaskLater(Speed.this.plugin, new Runnable(){

                                @Override
                                public void run() {
                                    if (!Speed.this.kick_count.containsKey(p)) return;
                                    Speed.this.kick_count.put(p, Speed.this.kick_count.get(p) - 1);
                                }
                            }, 1200L);
                            // Only the first Speed effect found is judged.
                            break;
                        }
                    } else {
                        // No Speed effect: any distance over the scaled normal limit is punished
                        // directly.
                        loc.setY(oldY);
                        p.teleport(loc);
                        if (!Speed.this.kick_count.containsKey(p)) {
                            Speed.this.kick_count.put(p, 0);
                        }
                        Speed.this.kick_count.put(p, Speed.this.kick_count.get(p) + 1);
                        if (Speed.this.kick_count.get(p) >= Speed.this.plugin.getConfig().getDouble("Speed.Kick")) {
                            Speed.this.kick_count.remove(p);
                            if (Speed.this.plugin.getConfig().getBoolean("Speed.DoKick")) {
                                PlayerTools.kick(p, "Speed");
                                for (Player all : Bukkit.getOnlinePlayers()) {
                                    if (!all.hasPermission("nohacks.msg") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.All") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.Speed")) continue;
                                    all.sendMessage(NoHacks.pre + "\u00c2" + "\u00a7fDetected modification \u00c2" + "\u00a7c(player: " + p.getName() + ", mod: Speed)");
                                }
                            }
                            for (Player all : Bukkit.getOnlinePlayers()) {
                                if (!all.hasPermission("nohacks.msg") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.All") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.Speed")) continue;
                                all.sendMessage(NoHacks.pre + "\u00c2" + "\u00a7fDetected modification \u00c2" + "\u00a7c(player: " + p.getName() + ", mod: Speed)");
                            }
                        }
                        Bukkit.getScheduler().runTaskLater(Speed.this.plugin, new Runnable(){

                            @Override
                            public void run() {
                                if (!Speed.this.kick_count.containsKey(p)) return;
                                Speed.this.kick_count.put(p, Speed.this.kick_count.get(p) - 1);
                            }
                        }, 1200L);
                    }
                }
                // This second test uses the unscaled Speed.MaxNormal and runs even after a penalty
                // above. Exceeding it starts recheck, which samples again.
                if (!(loc.distance(newloc) > Speed.this.plugin.getConfig().getDouble("Speed.MaxNormal"))) return;
                if (p.hasPotionEffect(PotionEffectType.SPEED)) {
                    for (PotionEffect effect : p.getActivePotionEffects()) {
                        if (!effect.getType().equals(PotionEffectType.SPEED)) continue;
                        // Within the unscaled boost allowance the task ends. Beyond it, recheck
                        // takes over.
                        if (!(loc.distance(newloc) > Speed.this.plugin.getConfig().getDouble("Speed.MaxSpeed") - Speed.this.plugin.getConfig().getDouble("Speed.AddSpeed") + Speed.this.plugin.getConfig().getDouble("Speed.AddSpeed") * effect.getAmplifier())) return;
                        Speed.this.recheck(p);
                        return;
                    }
                    return;
                }
                Speed.this.recheck(p);
            }
        }, 30L);
    }

    /**
     * Takes a fresh sample and compares it with the position 30 ticks later, using the unscaled
     * MaxNormal and MaxSpeed limits. Unlike the move handler, it does not skip flying players, and
     * it reads Tools.ltp only when the delayed task runs.
     */
    private void recheck(final Player p) {
        if (!p.isOnline()) {
            return;
        }
        if (this.wl.contains(p.getName())) {
            return;
        }
        final Location loc = p.getLocation();
        final double oldY = loc.getY();
        loc.setY(0.0);
        Bukkit.getScheduler().runTaskLater(this.plugin, new Runnable(){

            @Override
            public void run() {
                if (!p.isOnline()) {
                    return;
                }
                if (Tools.ltp.contains(p.getName())) return;
                if (Speed.this.wl.contains(p.getName())) {
                    return;
                }
                Location newloc = p.getLocation();
                newloc.setY(0.0);
                // With 1CheckSpeed 2 and MaxNormal 5, this round already acts at over 5 blocks,
                // where the move handler's first test needed over 10.
                if (!(loc.distance(newloc) > Speed.this.plugin.getConfig().getDouble("Speed.MaxNormal"))) return;
                if (p.hasPotionEffect(PotionEffectType.SPEED)) {
                    for (PotionEffect effect : p.getActivePotionEffects()) {
                        if (!effect.getType().equals(PotionEffectType.SPEED)) continue;
                        if (!(loc.distance(newloc) > Speed.this.plugin.getConfig().getDouble("Speed.MaxSpeed") - Speed.this.plugin.getConfig().getDouble("Speed.AddSpeed") + Speed.this.plugin.getConfig().getDouble("Speed.AddSpeed") * effect.getAmplifier())) return;
                        // The penalty matches the move handler's: restore the height, teleport
                        // back, then raise the counter.
                        loc.setY(oldY);
                        p.teleport(loc);
                        if (!Speed.this.kick_count.containsKey(p)) {
                            Speed.this.kick_count.put(p, 0);
                        }
                        Speed.this.kick_count.put(p, Speed.this.kick_count.get(p) + 1);
                        if (Speed.this.kick_count.get(p) >= Speed.this.plugin.getConfig().getDouble("Speed.Kick")) {
                            Speed.this.kick_count.remove(p);
                            // Here the staff message is sent once, whether or not DoKick is set.
                            if (Speed.this.plugin.getConfig().getBoolean("Speed.DoKick")) {
                                PlayerTools.kick(p, "Speed");
                            }
                            for (Player all : Bukkit.getOnlinePlayers()) {
                                if (!all.hasPermission("nohacks.msg") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.All") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.Speed")) continue;
                                all.sendMessage(NoHacks.pre + "\u00c2" + "\u00a7fDetected modification \u00c2" + "\u00a7c(player: " + p.getName() + ", mod: Speed)");
                            }
                        }
                        Bukkit.getScheduler().runTaskLater(Speed.this.plugin, new Runnable(){

                            @Override
                            public void run() {
                                if (!Speed.this.kick_count.containsKey(p)) return;
                                Speed.this.kick_count.put(p, Speed.this.kick_count.get(p) - 1);
                            }
                        }, 1200L);
                        return;
                    }
                    return;
                }
                // Reached only without a Speed effect, so any distance over MaxNormal is punished.
                loc.setY(oldY);
                p.teleport(loc);
                if (!Speed.this.kick_count.containsKey(p)) {
                    Speed.this.kick_count.put(p, 0);
                }
                Speed.this.kick_count.put(p, Speed.this.kick_count.get(p) + 1);
                if (Speed.this.kick_count.get(p) >= Speed.this.plugin.getConfig().getDouble("Speed.Kick")) {
                    Speed.this.kick_count.remove(p);
                    if (Speed.this.plugin.getConfig().getBoolean("Speed.DoKick")) {
                        PlayerTools.kick(p, "Speed");
                    }
                    for (Player all : Bukkit.getOnlinePlayers()) {
                        if (!all.hasPermission("nohacks.msg") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.All") || Speed.this.plugin.getConfig().getBoolean(p.getName() + ".Message.Speed")) continue;
                        all.sendMessage(NoHacks.pre + "\u00c2" + "\u00a7fDetected modification \u00c2" + "\u00a7c(player: " + p.getName() + ", mod: Speed)");
                    }
                }
                // Same 1200-tick expiry as every other raise of the counter.
                Bukkit.getScheduler().runTaskLater(Speed.this.plugin, new Runnable(){

                    @Override
                    public void run() {
                        if (!Speed.this.kick_count.containsKey(p)) return;
                        Speed.this.kick_count.put(p, Speed.this.kick_count.get(p) - 1);
                    }
                }, 1200L);
            }
        }, 30L);
    }

}
