/*
 * Singleton that runs named tasks on one shared Timer thread. Starting under a name already in use
 * first cancels the earlier task, so each name has at most one live task here.
 */
package tw.org.seldeno.task;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class TaskTrigger {

	private static final Logger logger = Logger.getLogger(TaskTrigger.class);
	private static TaskTrigger instance = null;
	private Timer timer = null;
	private HashMap<String, TimerTask> tasks = null;
	
	private TaskTrigger() {
		timer = new Timer();
		tasks = new HashMap<String, TimerTask>();
	}
	
	public static TaskTrigger getInstance() {
		if (instance == null) {
			instance = new TaskTrigger();
		}
		return instance;
	}
	
	public void startOneTimeTask(String taskName, TimerTask task, long delay) {
		TimerTask aTask = tasks.get(taskName);
		if (aTask != null) {
			stopTask(taskName);
		}
		tasks.put(taskName, task);
		// A TimerTask can be scheduled only once, so callers must pass a new instance each time.
		timer.schedule(task, delay);
		logger.debug("start one-time task: " + taskName);
	}
	
	public void startPeriodTask(String taskName, TimerTask task, long delay, long period) {
		TimerTask aTask = tasks.get(taskName);
		if (aTask != null) {
			stopTask(taskName);
		}
		tasks.put(taskName, task);
		timer.schedule(task, delay, period);
		logger.debug("start task: " + taskName);
	}
	
	public void stopTask(String taskName) {
		TimerTask task = tasks.get(taskName);
		if (task != null) {
			task.cancel();
			timer.purge();
			// Keeps the key with a null value rather than removing it; get then returns null, so a
			// later start skips stopTask.
			tasks.put(taskName, null);
			logger.debug("stop task: " + taskName);
		}
	}
}
