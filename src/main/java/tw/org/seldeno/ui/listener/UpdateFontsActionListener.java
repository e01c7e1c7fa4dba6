package tw.org.seldeno.ui.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import tw.org.seldeno.task.TaskTrigger;
import tw.org.seldeno.task.UpdateFontsTask;
import tw.org.seldeno.ui.WarnOptionPane;

/**
 * Asks for confirmation, then runs the font and input method update once in the background.
 */
public class UpdateFontsActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent event) {
        updateFonts(event);
    }

    /**
     * Updates the font files and input methods.
     * @param event The event which triggers this method.
     */
    private void updateFonts(ActionEvent event) {
        // Show the warning message to end user.
        int option = WarnOptionPane.getWarningMessage();
        // Any answer other than OK does nothing. Each confirmed click creates a new task and
        // schedules it once under the name "updateFontsOneTime" with a delay of 100L.
        if (option == JOptionPane.OK_OPTION) {
            /****************************************************
             * Update the font files and input methods
             * in one-time task.
             ***************************************************/
            // Initialize the one-time task.
            UpdateFontsTask task = new UpdateFontsTask();
            // Gets the instance of task trigger.
            TaskTrigger trigger = TaskTrigger.getInstance();
            // Start the one-time task.
            trigger.startOneTimeTask("updateFontsOneTime", task, 100L);
        }
    }

}
