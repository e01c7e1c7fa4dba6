package tw.org.seldeno.ui.listener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

import tw.org.seldeno.ui.MainFrame;

/**
 * Mouse handling for the tray icon. setMenu must be called before the first popup-trigger release.
 */
public class TrayIconMouseAdapter extends MouseAdapter {

    private JPopupMenu menu = null;

    @Override
    public void mouseReleased(MouseEvent event) {
        mouseReleaseTrayIcon(event);
    }

    /**
     * Some platforms, X11 among them, report the popup trigger with the press, not the release.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        mouseReleaseTrayIcon(event);
    }

    /**
     * Shows the popup menu of tray icon.
     * @param event The event which triggers this method.
     */
    private void mouseReleaseTrayIcon(MouseEvent event) {
        // Only presses or releases the platform reports as popup triggers open the menu.
        if (event.isPopupTrigger()) {
            final int width = (int) menu.getPreferredSize().getWidth();
            final int height = (int) menu.getPreferredSize().getHeight();
            // The menu is shifted by its preferred size so it opens up and to the left of the
            // pointer. With a 120x80 menu and a release at (500, 700), it is placed at (380, 620).
            menu.setLocation(event.getX() - width, event.getY() - height);
            menu.setVisible(true);
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        mouseClickTrayIcon(event);
    }

    /**
     * Toggles the visibility of main application window, if the tray icon was double-clicked.
     * @param event The event which triggers this method.
     */
    private void mouseClickTrayIcon(MouseEvent event) {
        // Any click count of 2 or more toggles visibility. A triple click toggles on the second
        // click and again on the third.
        if (event.getClickCount() >= 2) {
            // Get the main frame.
            MainFrame frame = MainFrame.getInstance();
            // Gets the visible status of main frame.
            boolean isVisible = frame.isVisible();
            // Reverse the status.
            frame.setVisible(!isVisible);
        }
    }

    /**
     * Sets the popup menu of tray icon.
     * @param menu Popup menu of tray icon.
     */
    public void setMenu(JPopupMenu menu) {
        this.menu = menu;
    }

}
