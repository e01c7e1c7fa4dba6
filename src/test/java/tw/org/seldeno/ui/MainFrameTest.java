/*
 * Drives the main window against a local server that serves stubs/builds, after a configuration
 * reset. One test runs the update from the menu and answers the warning dialog. The other triggers
 * the startup update together with message polling. Both wait, for up to 20 seconds, for the
 * result to appear in the window's text area.
 */
package tw.org.seldeno.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import tw.org.seldeno.TestSupport;
import tw.org.seldeno.task.TaskHandler;
import tw.org.seldeno.ui.listener.ResetConfigActionListener;
import tw.org.seldeno.util.AppConfig;
import updateserver.UpdateServer;

/**
 * Runs under an X display (Xvfb in CI).
 */
public class MainFrameTest {

	@Test
	public void updateFromTheMenuLeavesItsResultInTheWindow() throws Exception {
		int port = TestSupport.freePort();
		TestSupport.prepareRun(port);
		HttpServer server = UpdateServer.start(port, new File("stubs/builds"));
		ResetConfigActionListener.resetConfig();
		final MainFrame frame = MainFrame.getInstance();
		// The menu item is matched by its text inside the first menu's popup; a null text finds
		// the first JTextArea.
		final JMenuItem update = TestSupport.find(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "更新字型檔與輸入法");
		final JTextArea messages = TestSupport.find(frame.getContentPane(), JTextArea.class, null);

		// The click opens a modal dialog, so it is queued with invokeLater; invokeAndWait would
		// not return before the dialog closed, and the test could never answer it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				update.doClick();
			}
		});
		// The one-element array lets the anonymous Condition store the pane it finds.
		final JOptionPane[] warning = new JOptionPane[1];
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean holds() {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						warning[0] = TestSupport.find(((JDialog) window).getContentPane(), JOptionPane.class, null);
					}
				}
				return warning[0] != null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Setting the pane's value closes its dialog, and showConfirmDialog returns
				// OK_OPTION, just as if OK were pressed.
				warning[0].setValue(JOptionPane.OK_OPTION);
			}
		});

		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean holds() {
				// The test waits for both the first message and the menu item being enabled again
				// before it stops the server and reads the whole text.
				return messages.getText().contains("取得套件[1]") && update.isEnabled();
			}
		});
		server.stop(0);
		assertTrue(messages.getText(), messages.getText().startsWith("取得套件[1]\n更新[宋體造字字型檔] 碼位：　2 個碼位"));
	}

	@Test
	public void theStartupUpdateRunsWhileMessagesArePolled() throws Exception {
		int port = TestSupport.freePort();
		TestSupport.prepareRun(port);
		HttpServer server = UpdateServer.start(port, new File("stubs/builds"));
		ResetConfigActionListener.resetConfig();
		AppConfig config = AppConfig.getInstance();
		// updateStartup is set on the shared AppConfig, and refreshCache is called before the
		// startup task is triggered.
		config.updateStartup = true;
		config.refreshCache();
		final JTextArea messages = TestSupport.find(MainFrame.getInstance().getContentPane(), JTextArea.class, null);

		TaskHandler.triggerPollingTask();
		TaskHandler.triggerStartupUpdateTask();
		TestSupport.waitFor(new TestSupport.Condition() {
			public boolean holds() {
				return messages.getText().contains("取得套件[1]");
			}
		});
		// This test has no assertion; it fails only when waitFor throws after 20 seconds without
		// the message.
		server.stop(0);
	}
}
