package tw.org.seldeno.ui.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tw.org.seldeno.ui.AboutDialog;

/**
 * <p>
 *     The listener will be triggered if the help menu is shown and
 *     the user clicks the about menu item.
 * </p>
 */
public class OpenAboutActionListener implements ActionListener {

    /**
     * Shows whatever dialog AboutDialog.getInstance returns. It does not build one here.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        openAbout(event);
    }

    /**
     * Open the about dialog.
     * @param event The event which triggers this method.
     */
    private void openAbout(ActionEvent event) {
        // Get the instance of about dialog.
        AboutDialog aboutDialog = AboutDialog.getInstance();
        // Show the dialog.
        aboutDialog.setVisible(true);
    }

}
