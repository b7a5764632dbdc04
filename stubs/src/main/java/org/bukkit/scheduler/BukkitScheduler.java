/* Stand-in for the server API, not the real one. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
  private final Map<Integer, Runnable> tasks = new LinkedHashMap<Integer, Runnable>();
  // For each task: the tick it runs next, and its period.
  private final Map<Integer, long[]> timing = new HashMap<Integer, long[]>();
  private int currentTick;
  private int lastId;

  // Runs the task delay ticks from now (at least one), then every period ticks; a period below 1 runs it once.
  public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
    tasks.put(++lastId, task);
    timing.put(lastId, new long[] {currentTick + Math.max(delay, 1), period});
    return lastId;
  }

  public void cancelTask(int taskId) {
    tasks.remove(taskId);
    timing.remove(taskId);
  }

  // Runs the tasks that are due at this tick.
  public void mainThreadHeartbeat(int currentTick) {
    this.currentTick = currentTick;
    for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
      Runnable task = tasks.get(id);
      long[] time = timing.get(id);
      if (task == null || time[0] > currentTick) {
        continue;
      }
      if (time[1] < 1) {
        cancelTask(id);
      } else {
        time[0] += time[1];
      }
      task.run();
    }
  }
}
