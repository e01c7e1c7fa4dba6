package tw.org.seldeno.ui.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import tw.org.seldeno.manager.EnvironmentResetHandler;
import tw.org.seldeno.ui.MainFrame;

/**
 * <p>
 *     The listener will be triggered if the option menu is shown and
 *     the user clicks the reset configuration menu item.
 * </p>
 */
public class ResetConfigActionListener implements ActionListener {

    /**
     * Reset by menu: reset the environment, clear the main frame's message list, then confirm to
     * the user.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        resetConfig(event);
    }

    /**
     * Reset the configuration to the factory default.
     * @param event The event which triggers this method.
     */
    private void resetConfig(ActionEvent event) {
        // Reset the configuration.
        resetConfig();

        // Get the main frame.
        MainFrame frame = MainFrame.getInstance();
        // Remove all the message from the list.
        frame.cleanMessage();

        // Show message to the end user.
        JOptionPane.showMessageDialog(frame, "套件版本已恢復至原廠設定。");
    }

    /**
     * Reset the configuration to the factory default.
     */
    public static void resetConfig() {
        // Initialize the environment reset handler.
        EnvironmentResetHandler handler = EnvironmentResetHandler.getInstance();
        // Do the configuration reset.
        handler.reset();
    }

}
