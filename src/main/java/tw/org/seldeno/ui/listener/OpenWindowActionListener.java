package tw.org.seldeno.ui.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import tw.org.seldeno.ui.MainFrame;

/**
 * Brings the main frame back from the tray or from the minimized state.
 */
public class OpenWindowActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent event) {
        openWindow(event);
    }

    /**
     * Opens main application window.
     * @param event The event which triggers this method.
     */
    private void openWindow(ActionEvent event) {
        // Get the main frame.
        MainFrame frame = MainFrame.getInstance();
        // Set the frame to be visible.
        frame.setVisible(true);

        // setVisible alone leaves a minimized frame minimized, so its state is reset to NORMAL.
        if (frame.getState() == JFrame.ICONIFIED) {
            // Show the window in normal state.
            frame.setState(JFrame.NORMAL);
        }
    }

}
