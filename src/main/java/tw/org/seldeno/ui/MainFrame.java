package tw.org.seldeno.ui;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import tw.org.seldeno.ui.factory.IconFactory;
import tw.org.seldeno.ui.factory.JMenuBarFactory;
import tw.org.seldeno.ui.factory.TrayIconFactory;
import tw.org.seldeno.ui.listener.ExitApplicationActionListener;

/**
 * The main window: the menu bar and the messages. Where the system tray is supported, the tray icon
 * is added and closing the window hides it; elsewhere closing the window exits.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static MainFrame _instance = null;

	private JTextArea messageTextArea;
	private TrayIcon trayIcon;

	private MainFrame() {
		super();

		initComponents();
		initTrayIcon();

		setVisible(true);
	}

	private void initComponents() {
		messageTextArea = new JTextArea();

		setTitle("Acme 造字更新工具");
		setIconImage(IconFactory.getImage());
		setJMenuBar(JMenuBarFactory.getMenuBar());

		messageTextArea.setEditable(false);
		messageTextArea.setLineWrap(true);
		getContentPane().add(new JScrollPane(messageTextArea));

		setSize(500, 350);
		setLocationRelativeTo(getOwner());
	}

	private void initTrayIcon() {
		if (SystemTray.isSupported()) {
			try {
				trayIcon = TrayIconFactory.getTrayIcon();
				SystemTray.getSystemTray().add(trayIcon);
			} catch (AWTException e) {
				trayIcon = null;
				e.printStackTrace();
			}
		}

		if (trayIcon != null) {
			setDefaultCloseOperation(HIDE_ON_CLOSE);
		} else {
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					ExitApplicationActionListener.getInstance().actionPerformed(null);
				}
			});
		}
	}

	public static synchronized MainFrame getInstance() {
		if (_instance == null) {
			_instance = new MainFrame();
		}
		return _instance;
	}

	public void appendMessage(String message) {
		messageTextArea.append(message);
	}

	public void cleanMessage() {
		messageTextArea.setText("");
	}

	/**
	 * Enables or disables the menu items of the menu bar and, where there is one, of the tray icon.
	 */
	public void setComponentsEnable(boolean isEnable) {
		JMenuBarFactory.setMenuItemsEnable(isEnable);
		if (trayIcon != null) {
			TrayIconFactory.setMenuItemsEnable(isEnable);
		}
	}

	public void removeTrayIcon() {
		if (trayIcon != null) {
			SystemTray.getSystemTray().remove(trayIcon);
		}
	}
}
