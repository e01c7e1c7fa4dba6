/*
 * Static entry points that wire up and schedule the background tasks. triggerPollingTask registers
 * a fresh queue with the factory under the polling task's name and starts that task on its own
 * timer. The two update triggers read AppConfig and hand a new UpdateFontsTask to the shared
 * TaskTrigger.
 */
package tw.org.seldeno.task;

import java.util.Date;
import java.util.Timer;

import org.apache.log4j.Logger;

import tw.org.seldeno.component.MessageQueue;
import tw.org.seldeno.factory.MessageQueueFactory;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.Flag;

public class TaskHandler {

	private static final Logger logger = Logger.getLogger(TaskHandler.class);
	
	public TaskHandler() {}
	
	public static void triggerPollingTask() {
		MessageQueueFactory factory = MessageQueueFactory.getInstance();
		MessageQueue queue = factory.createQueue();
		
		factory.putQueue(MessagePollingTask.NAME, queue);
		
		MessagePollingTask task = new MessagePollingTask();
		task.setQueue(queue);
		
		// The polling loop never returns, so it runs on a timer of its own and leaves the shared
		// timer of TaskTrigger free for the update tasks.
		Timer timer = new Timer(MessagePollingTask.NAME);
		timer.schedule(task, 0);
		logger.debug("trigger " + MessagePollingTask.NAME + " at " + new Date());
	}
	
	public static void triggerPeriodUpdateTask() {
		AppConfig config = AppConfig.getInstance();
		
		if (config.is_updatePeriod()) {
			long hours = config.get_updateHour();
			long minutes = config.get_updateMinute();
			// Hours and minutes become milliseconds: 1 h 30 min gives ((1*60)+30)*60*1000 =
			// 5,400,000. It is also the first delay, so the first update waits one full period,
			// and Timer rejects a period of zero.
			long period = ((hours * 60) + minutes) * 60 * 1000;
			UpdateFontsTask task = new UpdateFontsTask();
			TaskTrigger trigger = TaskTrigger.getInstance();
			trigger.startPeriodTask(UpdateFontsTask.NAME, task, period, period);
			logger.debug("trigger " + UpdateFontsTask.NAME + " ");
		}
	}

	public static void triggerStartupUpdateTask() {
		AppConfig config = AppConfig.getInstance();
		Flag flag = Flag.getInstance();
		
		// Runs when startup updates are enabled or the Flag reports an interrupt. The name
		// "startup" differs from UpdateFontsTask.NAME, so this does not cancel the period task.
		if (config.is_updateStartup() || flag.isInterrupt()) {
			UpdateFontsTask task = new UpdateFontsTask();
			TaskTrigger trigger = TaskTrigger.getInstance();
			trigger.startOneTimeTask("startup", task, 100);
			logger.debug("trigger startup UpdateTask at " + new Date());
		}
	}
}
