// Stand-in for the Bukkit 1.8.8 API (not the real one): runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Map<Long, List<Runnable>> tasks = new HashMap<>();
	private long tick;

	public void runTask(JavaPlugin plugin, Runnable task) {
		runTaskLater(plugin, task, 1);
	}

	public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		tasks.computeIfAbsent(tick + Math.max(1, delay), t -> new ArrayList<>()).add(task);
	}

	/**
	 * Runs on the ticking thread, unlike Bukkit, which runs it off the main thread.
	 */
	public void scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		runTaskLater(plugin, () -> {
			task.run();
			scheduleAsyncRepeatingTask(plugin, task, period, period);
		}, delay);
	}

	// one tick passes: the tasks due run in the order they were scheduled
	public void tick() {
		List<Runnable> due = tasks.remove(++tick);
		if (due != null)
			for (Runnable task : due)
				task.run();
	}
}
