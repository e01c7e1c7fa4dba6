package tw.org.seldeno.ui.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tw.org.seldeno.task.MessagePollingTask;
import tw.org.seldeno.task.TaskTrigger;
import tw.org.seldeno.task.UpdateFontsTask;
import tw.org.seldeno.ui.MainFrame;

/**
 * <p>
 *     The listener will be triggered if the user chooses to exit the application.
 * </p>
 */
public class ExitApplicationActionListener implements ActionListener {

    /**
     * A single instance is shared by the menu bar and the tray popup.
     */
    private static ExitApplicationActionListener instance = null;

    private ExitApplicationActionListener() {
        // Avoid instantiation with default constructor.
    }

    /**
     * Gets the instance of this class.
     * @return Instance of this class.
     */
    public static ExitApplicationActionListener getInstance() {
        if (instance == null) {
            instance = new ExitApplicationActionListener();
        }

        return instance;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        exitApplication(event);
    }

    /**
     * Terminates the application.
     * @param event The event which triggers this method.
     */
    private void exitApplication(ActionEvent event) {
        // Terminate the message polling.
        MessagePollingTask.terminate();

        /****************************************************
         * Stop the message polling task, if the
         * user wants to exit the application.
         ***************************************************/
        TaskTrigger trigger = TaskTrigger.getInstance();
        // These names must match the names the tasks were registered under in TaskTrigger for the
        // stop calls to find them.
        trigger.stopTask(MessagePollingTask.NAME);
        // The tray icon is removed before the frame is disposed and before System.exit(0). Tasks
        // and polling are stopped before any of that.
        trigger.stopTask(UpdateFontsTask.NAME);

        /****************************************************
         * Remove the tray icon from the system tray, and
         * dispose the main frame.
         ***************************************************/
        // Get the main frame.
        MainFrame frame = MainFrame.getInstance();
        // Remove the icon from the system tray.
        frame.removeTrayIcon();

        // Dispose the main frame.
        frame.dispose();

        /****************************************************
         * Exit the application.
         ***************************************************/
        System.exit(0);
    }

}
