/*
 * Asks for confirmation in a modal OK/Cancel warning dialog over the main window; closing the
 * dialog without pressing a button yields JOptionPane.CLOSED_OPTION.
 */
package tw.org.seldeno.ui;

import javax.swing.JOptionPane;

/**
 * 更新前之確認訊息
 */
public class WarnOptionPane {

	private static final String message = "更新將會變更字型檔與輸入法，並需要一段時間。\n確定要開始更新嗎？";

	private WarnOptionPane() {
	}

	/**
	 * @return JOptionPane.OK_OPTION when the user confirms
	 */
	public static int getWarningMessage() {
		return JOptionPane.showConfirmDialog(MainFrame.getInstance(), message, "警告",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
	}
}
