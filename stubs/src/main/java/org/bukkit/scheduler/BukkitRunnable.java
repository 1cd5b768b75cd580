// Stand-in for the Bukkit API's BukkitRunnable: a task the stand-in server runs again every period ticks, on its one thread even if async.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period){
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
			runTaskTimerAsynchronously(plugin, period, period);
			run();
		}, delay);
	}
}
