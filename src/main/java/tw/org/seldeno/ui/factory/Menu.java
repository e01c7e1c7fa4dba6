package tw.org.seldeno.ui.factory;

/**
 * Traditional Chinese labels for the menus and items. INQUIRY and EXIT are used by both the menu
 * bar and the tray popup.
 */
public enum Menu {

    FUNCTION("功能"),
    DOWNLOAD_EUDC("下載字型檔與輸入法"),
    UPDATE_FONTS("更新字型檔與輸入法"),
    INQUIRY("查詢"),
    OPTION("選項"),
    OPEN_CONFIG("設定"),
    RESET_CONFIG("恢復原廠設定"),
    HELP("說明"),
    ABOUT("關於"),
    EXIT("結束"),
    OPEN_WINDOW("顯示視窗");

    private String text;

    /**
     * The text is fixed at construction, since the setter is private.
     */
    Menu(String text) {
        setText(text);
    }

    /**
     * Gets the text of menu item.
     * @return The text of menu item.
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text of menu item.
     * @param text The text of menu item.
     */
    private void setText(String text) {
        this.text = text;
    }

}
