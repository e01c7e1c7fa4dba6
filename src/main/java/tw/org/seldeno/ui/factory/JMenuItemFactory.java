package tw.org.seldeno.ui.factory;

import javax.swing.JMenuItem;

/**
 * Builds borderless menu items. Each call returns a new item, so no state is shared between menus.
 */
public class JMenuItemFactory {

    private JMenuItemFactory() {
        // The default constructor.
    }

    /**
     * Gets the instance of menu item.
     * @param name   Name of menu item.
     * @return Instance of menu item.
     */
    public static final JMenuItem getMenuItem(String name) {
        // Initialize the instance of menu item.
        JMenuItem menuItem = new JMenuItem();
        // Set the name of menu item.
        menuItem.setText(name);
        // Set the border of menu item to null.
        menuItem.setBorder(null);

        return menuItem;
    }

}
