/*
 * Timer task that runs one font update. It disables the main window's controls and shows a start
 * message, then runs Manager.updateProcess. Afterwards it replaces the message area with the
 * manager's log and re-enables the controls. Both this class's flag and the option dialog's flag
 * read true during the update.
 */
package tw.org.seldeno.task;

import java.util.TimerTask;

import tw.org.seldeno.manager.Manager;
import tw.org.seldeno.ui.MainFrame;
import tw.org.seldeno.ui.OptionDialog;

public class UpdateFontsTask extends TimerTask {

	public static final String NAME = "UpdateFontsTask";
	private static boolean isUpdateGoOn = false;
	
	public UpdateFontsTask() {
		super();
	}
	
	public void run() {
		runUpdateTask();
	}

	private void runUpdateTask() {
		MainFrame frame = MainFrame.getInstance();
		frame.setComponentsEnable(false);
		frame.cleanMessage();
		frame.appendMessage("開始更新...\n");
		
		OptionDialog dialog = OptionDialog.getInstance();
		dialog.setUpdateGoOn(true);
		
		setUpdateGoOn(true);
		
		Manager manager = Manager.getInstance();
		manager.updateProcess();
		String log = manager.getMessage();
		
		setUpdateGoOn(false);
		dialog.setUpdateGoOn(false);
		
		frame.cleanMessage();
		frame.appendMessage(log + "\n");
		frame.setComponentsEnable(true);
	}

	/**
	 * Synchronized static accessors let other threads read the flag that the timer thread sets.
	 */
	public static final synchronized boolean isUpdateGoOn() {
		return isUpdateGoOn;
	}

	public static final synchronized void setUpdateGoOn(boolean isUpdateGoOn) {
		UpdateFontsTask.isUpdateGoOn = isUpdateGoOn;
	}
}
