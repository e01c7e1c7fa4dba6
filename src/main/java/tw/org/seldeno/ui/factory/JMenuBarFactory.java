package tw.org.seldeno.ui.factory;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import tw.org.seldeno.ui.listener.ExitApplicationActionListener;
import tw.org.seldeno.ui.listener.OpenAboutActionListener;
import tw.org.seldeno.ui.listener.OpenConfigActionListener;
import tw.org.seldeno.ui.listener.OpenInquiryActionListener;
import tw.org.seldeno.ui.listener.ResetConfigActionListener;
import tw.org.seldeno.ui.listener.UpdateFontsActionListener;

/**
 * Holds the single menu bar. Items whose enabled state is switched later are kept as fields; the
 * rest stay local to initComponents.
 */
public class JMenuBarFactory {

    private static JMenuBarFactory instance = null;

    private JMenuBar menuBar;

    private JMenuItem downloadEudc;

    private JMenuItem updateFonts;

    private JMenuItem exitApplication;

    private JMenuBarFactory() {
        // All items and menus are built once here, so every getMenuBar call shares the same
        // components.
        initComponents();
    }

    /**
     * Initialize the components.
     */
    private void initComponents() {
        // Initialize the menu item.
        downloadEudc = JMenuItemFactory.getMenuItem(Menu.DOWNLOAD_EUDC.getText());
        // This item is added to the function menu but stays hidden and disabled.
        downloadEudc.setVisible(false);
        downloadEudc.setEnabled(false);
        downloadEudc.addActionListener(null);

        // Initialize to update fonts and input methods.
        updateFonts = JMenuItemFactory.getMenuItem(Menu.UPDATE_FONTS.getText());
        UpdateFontsActionListener ufActionListener = new UpdateFontsActionListener();
        updateFonts.addActionListener(ufActionListener);

        // Initialize the menu item.
        JMenuItem openInquiry = JMenuItemFactory.getMenuItem(Menu.INQUIRY.getText());
        OpenInquiryActionListener oiActionListener = new OpenInquiryActionListener();
        openInquiry.addActionListener(oiActionListener);

        // Initialize the menu item.
        exitApplication = JMenuItemFactory.getMenuItem(Menu.EXIT.getText());
        // Uses the shared exit listener, which the tray popup also uses, so both exit paths run
        // the same shutdown.
        ExitApplicationActionListener eaActionListener = ExitApplicationActionListener.getInstance();
        exitApplication.addActionListener(eaActionListener);

        // Initialize the menu item.
        JMenuItem openConfig = JMenuItemFactory.getMenuItem(Menu.OPEN_CONFIG.getText());
        OpenConfigActionListener ocActionListener = new OpenConfigActionListener();
        openConfig.addActionListener(ocActionListener);

        // Initialize the menu item.
        JMenuItem resetConfig = JMenuItemFactory.getMenuItem(Menu.RESET_CONFIG.getText());
        ResetConfigActionListener rcActionListener = new ResetConfigActionListener();
        resetConfig.addActionListener(rcActionListener);

        // Initialize the menu item.
        JMenuItem openAbout = JMenuItemFactory.getMenuItem(Menu.ABOUT.getText());
        OpenAboutActionListener oaActionListener = new OpenAboutActionListener();
        openAbout.addActionListener(oaActionListener);

        // Initialize the function menu.
        JMenu functionMenu = new JMenu();
        // Set the text of function menu.
        functionMenu.setText(Menu.FUNCTION.getText());
        // Add the download EUDC.
        functionMenu.add(downloadEudc);
        // Add the update fonts and input methods.
        functionMenu.add(updateFonts);
        // Add the menu item.
        functionMenu.add(openInquiry);
        // Add the separator.
        functionMenu.addSeparator();
        // Add the exit menu item.
        functionMenu.add(exitApplication);

        // Initialize the option menu.
        JMenu optionMenu = new JMenu();
        // Set the text of option menu.
        optionMenu.setText(Menu.OPTION.getText());
        // Add the open configuration menu item.
        optionMenu.add(openConfig);
        // Add the reset configuration menu item.
        optionMenu.add(resetConfig);

        // Initialize the help menu.
        JMenu helpMenu = new JMenu();
        // Set the text of help menu.
        helpMenu.setText(Menu.HELP.getText());
        // Add the about menu.
        helpMenu.add(openAbout);

        // Initialize the menu bar.
        menuBar = new JMenuBar();
        // Add the function menu.
        menuBar.add(functionMenu);
        // Add the option menu.
        menuBar.add(optionMenu);
        // Add the help menu.
        menuBar.add(helpMenu);
    }

    /**
     * Gets the instance of menu bar.
     * @return instance of menu bar.
     */
    public static JMenuBar getMenuBar() {
        // The bar is created on the first call only. Later calls return that same instance.
        if (instance == null) {
            instance = new JMenuBarFactory();
        }

        // The order of the add calls in initComponents sets the order shown on screen. Exit sits
        // last in the function menu, after a separator.
        return instance.menuBar;
    }

    /**
     * Sets whether the menu items are able to be clicked.
     * @param isEnable <strong>True</strong> is menu items are able to be clicked; otherwise,
     *                 <strong>false</strong>.
     */
    public static void setMenuItemsEnable(boolean isEnable) {
        // getMenuBar must have been called first, because instance is only created there. The
        // hidden download item is toggled too but stays invisible.
        instance.downloadEudc.setEnabled(isEnable);
        instance.updateFonts.setEnabled(isEnable);
        instance.exitApplication.setEnabled(isEnable);
    }

}
