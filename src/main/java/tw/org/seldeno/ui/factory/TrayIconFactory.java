package tw.org.seldeno.ui.factory;

import java.awt.Image;
import java.awt.TrayIcon;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import tw.org.seldeno.ui.listener.ExitApplicationActionListener;
import tw.org.seldeno.ui.listener.OpenInquiryActionListener;
import tw.org.seldeno.ui.listener.OpenWindowActionListener;
import tw.org.seldeno.ui.listener.TrayIconMouseAdapter;

/**
 * Holds the single system tray icon and its popup menu. Only the exit item is kept as a field so
 * it can be enabled or disabled later.
 */
public class TrayIconFactory {

    private static TrayIconFactory instance;

    private TrayIcon trayIcon;

    private JMenuItem exit;

    private TrayIconFactory() {
        initComponents();
    }

    /**
     * Initialize the components.
     */
    private void initComponents() {
        // Initialize the menu item.
        JMenuItem openWindow = JMenuItemFactory.getMenuItem(Menu.OPEN_WINDOW.getText());
        // This item exists only in the tray popup. The menu bar has no matching entry.
        OpenWindowActionListener owActionListener = new OpenWindowActionListener();
        openWindow.addActionListener(owActionListener);

        // Initialize the menu item.
        JMenuItem openInquiry = JMenuItemFactory.getMenuItem(Menu.INQUIRY.getText());
        OpenInquiryActionListener oiActionListener = new OpenInquiryActionListener();
        openInquiry.addActionListener(oiActionListener);

        // Initialize the menu item.
        exit = JMenuItemFactory.getMenuItem(Menu.EXIT.getText());
        // This is the same listener instance the menu bar's exit item uses.
        ExitApplicationActionListener eaActionListener = ExitApplicationActionListener.getInstance();
        exit.addActionListener(eaActionListener);

        // Initialize the popup menu.
        JPopupMenu popupMenu = new JPopupMenu();
        // Set the invoker of popup menu.
        popupMenu.setInvoker(popupMenu);
        // Add the menu items.
        popupMenu.add(openWindow);
        // Separators go between every item, giving three groups: open window, inquiry and exit.
        popupMenu.addSeparator();
        popupMenu.add(openInquiry);
        popupMenu.addSeparator();
        popupMenu.add(exit);

        // Get the instance of icon image.
        Image image = IconFactory.getImage();

        // Initialize the instance of tray icon.
        trayIcon = new TrayIcon(image);
        // Sets the tray icon to auto size.
        trayIcon.setImageAutoSize(true);

        // Initialize the mouse adapter.
        TrayIconMouseAdapter adapter = new TrayIconMouseAdapter();
        // Set the menu.
        adapter.setMenu(popupMenu);
        // Add the mouse listener.
        trayIcon.addMouseListener(adapter);
    }

    /**
     * The icon, popup and mouse adapter are built on the first call only. Every later call returns
     * the same TrayIcon.
     */
    public static TrayIcon getTrayIcon() {
        if (instance == null) {
            instance = new TrayIconFactory();
        }

        return instance.trayIcon;
    }

    /**
     * Sets whether the menu items are able to be clicked.
     * @param isEnable <strong>True</strong> is menu items are able to be clicked; otherwise,
     *                 <strong>false</strong>.
     */
    public static void setMenuItemsEnable(boolean isEnable) {
        // getTrayIcon must have been called first, because instance is only created there. Only
        // the exit item is affected.
        instance.exit.setEnabled(isEnable);
    }

}
