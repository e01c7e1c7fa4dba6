/*
 * Singleton modal dialog that edits the connection, proxy and update-schedule settings held in
 * AppConfig. showOption copies the config into the fields and shows the dialog; Save copies the
 * fields back, saves and refreshes the config, then starts or stops the periodic update task;
 * Cancel only hides it, so unsaved edits are overwritten by the next showOption. setUpdateGoOn
 * disables saving while an update runs.
 */
package tw.org.seldeno.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import tw.org.seldeno.task.TaskHandler;
import tw.org.seldeno.task.TaskTrigger;
import tw.org.seldeno.task.UpdateFontsTask;
import tw.org.seldeno.util.AppConfig;

/**
 * The settings dialog for the user settings of conf/user.prop. Saving writes them and takes effect
 * at once; cancelling changes nothing.
 */
public class OptionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static OptionDialog _instance = null;

	/**
	 * The dialog reads and writes this object's public fields directly.
	 */
	private AppConfig config = AppConfig.getInstance();

	private JTextField connectAddressField;
	private JSpinner connectPortSpinner;
	private JCheckBox proxyEnableCheckBox;
	private JTextField proxyAddressField;
	private JSpinner proxyPortSpinner;
	private JCheckBox proxyAuthEnableCheckBox;
	private JTextField proxyAuthUserField;
	private JPasswordField proxyAuthPassField;
	private JCheckBox updateStartupCheckBox;
	private JCheckBox updatePeriodCheckBox;
	private JSpinner updateHourSpinner;
	private JSpinner updateMinuteSpinner;
	private JButton saveButton;
	private JButton cancelButton;

	private OptionDialog() {
		// The main frame owns the dialog, so getInstance also creates that frame if it does not
		// exist yet.
		super(MainFrame.getInstance());

		initComponents();
	}

	private void initComponents() {
		connectAddressField = new JTextField(20);
		// Port spinners span 0 to 65535, and an empty stored port is shown as 0.
		connectPortSpinner = numberSpinner(65535);
		proxyEnableCheckBox = new JCheckBox("使用代理伺服器");
		proxyAddressField = new JTextField(20);
		proxyPortSpinner = numberSpinner(65535);
		proxyAuthEnableCheckBox = new JCheckBox("代理伺服器需要驗證");
		proxyAuthUserField = new JTextField(20);
		proxyAuthPassField = new JPasswordField(20);
		updateStartupCheckBox = new JCheckBox("啟動時更新");
		updatePeriodCheckBox = new JCheckBox("定期更新");
		// Hours run from 0 to 999, minutes from 0 to 59.
		updateHourSpinner = numberSpinner(999);
		updateMinuteSpinner = numberSpinner(59);
		saveButton = new JButton("儲存");
		cancelButton = new JButton("取消");

		setTitle("設定");
		setResizable(false);
		// Being modal, showOption's setVisible blocks until Save or Cancel hides the dialog.
		setModal(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		// Rows follow the order of these calls; labels go in column 0 and their fields in column
		// 1.
		int row = 0;
		addRow(contentPane, row++, new JLabel("伺服器位址"), connectAddressField);
		addRow(contentPane, row++, new JLabel("連接埠"), connectPortSpinner);
		addRow(contentPane, row++, proxyEnableCheckBox, null);
		addRow(contentPane, row++, new JLabel("代理伺服器位址"), proxyAddressField);
		addRow(contentPane, row++, new JLabel("代理伺服器連接埠"), proxyPortSpinner);
		addRow(contentPane, row++, proxyAuthEnableCheckBox, null);
		addRow(contentPane, row++, new JLabel("帳號"), proxyAuthUserField);
		addRow(contentPane, row++, new JLabel("密碼"), proxyAuthPassField);
		addRow(contentPane, row++, updateStartupCheckBox, null);
		addRow(contentPane, row++, updatePeriodCheckBox, null);
		addRow(contentPane, row++, new JLabel("小時"), updateHourSpinner);
		addRow(contentPane, row++, new JLabel("分鐘"), updateMinuteSpinner);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		// The button panel takes column 1 of the last row, with no label.
		addRow(contentPane, row, null, buttonPanel);

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveButtonActionPerformed(e);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		// pack sizes the dialog to the laid-out rows before it is centred on the main frame.
		pack();
		setLocationRelativeTo(getOwner());
	}

	private JSpinner numberSpinner(int maximum) {
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, maximum, 1));
		// The "#" pattern shows plain digits with no grouping separators, so a port such as 8080
		// reads as written.
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
		return spinner;
	}

	private void addRow(Container contentPane, int row, Component label, Component field) {
		// Each row gets 5 pixels above and 10 on both sides; only fields have horizontal weight,
		// so they take any extra width.
		Insets insets = new Insets(5, 10, 0, 10);
		if (label != null) {
			contentPane.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		}
		if (field != null) {
			contentPane.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		}
	}

	public static synchronized OptionDialog getInstance() {
		if (_instance == null) {
			_instance = new OptionDialog();
		}
		return _instance;
	}

	/**
	 * Fills the fields from the user settings and shows the dialog.
	 */
	public void showOption() {
		connectAddressField.setText(config.connectAddress);
		// Ports are kept as strings; toNumber turns null or empty into 0.
		connectPortSpinner.setValue(toNumber(config.connectPort));
		proxyEnableCheckBox.setSelected(config.proxyEnable);
		proxyAddressField.setText(config.proxyAddress);
		proxyPortSpinner.setValue(toNumber(config.proxyPort));
		proxyAuthEnableCheckBox.setSelected(config.proxyAuthEnable);
		proxyAuthUserField.setText(config.proxyAuthUser);
		proxyAuthPassField.setText(config.proxyAuthPass);
		updateStartupCheckBox.setSelected(config.updateStartup);
		updatePeriodCheckBox.setSelected(config.updatePeriod);
		updateHourSpinner.setValue(config.updateHour);
		updateMinuteSpinner.setValue(config.updateMinute);

		setVisible(true);
	}

	private int toNumber(String port) {
		// A port string that is not a number makes parseInt throw NumberFormatException.
		return port == null || port.isEmpty() ? 0 : Integer.parseInt(port);
	}

	/**
	 * While an update runs, saving is disabled.
	 */
	public void setUpdateGoOn(boolean isUpdateGoOn) {
		// Cancel stays enabled, so the dialog can still be closed during an update.
		saveButton.setEnabled(!isUpdateGoOn);
	}

	private void saveButtonActionPerformed(ActionEvent e) {
		config.connectAddress = connectAddressField.getText().trim();
		// String.valueOf turns the spinner's 0 into "0", not empty, so a port that was empty comes
		// back as "0".
		config.connectPort = String.valueOf(connectPortSpinner.getValue());
		config.proxyEnable = proxyEnableCheckBox.isSelected();
		config.proxyAddress = proxyAddressField.getText().trim();
		config.proxyPort = String.valueOf(proxyPortSpinner.getValue());
		config.proxyAuthEnable = proxyAuthEnableCheckBox.isSelected();
		// User and password are kept untrimmed, unlike the two addresses.
		config.proxyAuthUser = proxyAuthUserField.getText();
		config.proxyAuthPass = new String(proxyAuthPassField.getPassword());
		config.updateStartup = updateStartupCheckBox.isSelected();
		config.updatePeriod = updatePeriodCheckBox.isSelected();
		config.updateHour = (Integer) updateHourSpinner.getValue();
		config.updateMinute = (Integer) updateMinuteSpinner.getValue();

		// The settings are written before refreshCache runs and before the task schedule is
		// adjusted from the new updatePeriod.
		config.saveUserProperties();
		config.refreshCache();

		// Turning periodic updates on triggers the periodic task; turning them off stops the task
		// named UpdateFontsTask.NAME.
		if (config.updatePeriod) {
			TaskHandler.triggerPeriodUpdateTask();
		} else {
			TaskTrigger.getInstance().stopTask(UpdateFontsTask.NAME);
		}

		// The dialog hides only after saving completes; an exception from saving leaves it open.
		setVisible(false);
	}
}
