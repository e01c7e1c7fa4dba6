/*
 * A timer task that feeds the main window: run loops, taking each string from queue.get() and
 * appending it to the frame's message area until terminate clears the shared flag.
 */
package tw.org.seldeno.task;

import java.util.TimerTask;

import org.apache.log4j.Logger;

import tw.org.seldeno.component.MessageQueue;
import tw.org.seldeno.ui.MainFrame;

public class MessagePollingTask extends TimerTask {

	public static final String NAME = "MessagePollingTask";
	private static final Logger logger = Logger.getLogger(MessagePollingTask.class);
	/**
	 * Static, so terminate ends the loop of every instance; the flag is read only between get
	 * calls.
	 */
	private static volatile boolean isContinue = true;
	
	private MessageQueue queue = null;
	
	public MessagePollingTask() {
		super();
	}
	
	@Override
	public void run() {
		pollingQueue();
	}
	
	private void pollingQueue() {
		logger.debug("start polling");
		
		MainFrame frame = MainFrame.getInstance();
		
		while (isContinue) {
			// setQueue must be called before scheduling, since a null queue throws here.
			String message = queue.get();
			frame.appendMessage(message);
		}
	}
	
	public static final synchronized void terminate() {
		logger.debug("terminate polling");
		
		isContinue = false;
	}

	public MessageQueue getQueue() {
		return queue;
	}

	public void setQueue(MessageQueue queue) {
		this.queue = queue;
	}
}
