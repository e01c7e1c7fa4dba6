package tw.org.seldeno.ui.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tw.org.seldeno.ui.OptionDialog;

/**
 * <p>
 *     The listener will be triggered if the configuration menu is shown and
 *     the user clicks the configuration menu item.
 * </p>
 */
public class OpenConfigActionListener implements ActionListener {

    /**
     * Delegates to OptionDialog.showOption, not setVisible, to display the dialog returned by
     * OptionDialog.getInstance.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        openConfig(event);
    }

    /**
     * Open the configuration dialog.
     * @param event The event which triggers this method.
     */
    private void openConfig(ActionEvent event) {
        // Get the instance of configuration dialog.
        OptionDialog configDialog = OptionDialog.getInstance();
        // Show the configuration dialog.
        configDialog.showOption();
    }

}
