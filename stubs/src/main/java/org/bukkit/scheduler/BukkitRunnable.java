// Stand-in for the Bukkit 1.8.8 API (not the real one): a task for the scheduler.
package org.bukkit.scheduler;

public abstract class BukkitRunnable implements Runnable {
}
