package tw.org.seldeno.ui;

import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import tw.org.seldeno.TestSupport;
import tw.org.seldeno.util.AppConfig;

/**
 * Runs under an X display (Xvfb in CI).
 */
public class OptionDialogTest {

	@Test
	public void savingTheSettingsWritesUserProp() throws Exception {
		AppConfig.getInstance().loadProperties();
		final OptionDialog dialog = OptionDialog.getInstance();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.showOption();
			}
		});
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean holds() {
				return dialog.isShowing();
			}
		});

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TestSupport.find(dialog.getContentPane(), JTextField.class, "127.0.0.1").setText("localhost");
				TestSupport.find(dialog.getContentPane(), JButton.class, "儲存").doClick();
			}
		});

		// The file is read right after invokeAndWait returns, which assumes the save completes
		// inside the click's handler.
		String prop = TestSupport.read("conf/user.prop");
		assertTrue(prop, prop.contains("connect.Address=localhost\n"));
		assertTrue(!dialog.isShowing() && AppConfig.getInstance().get_connectAddress().equals("localhost"));
	}
}
