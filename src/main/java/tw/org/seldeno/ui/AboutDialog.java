package tw.org.seldeno.ui;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import tw.org.seldeno.util.AppConfig;

public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final String logoPath = "logo.gif";
	/**
	 * Three %s slots are filled in order by edition, version number and suffix; "UCS", 1.5 and "a"
	 * would show UCS, then v1.5a.
	 */
	private final String message = "　Acme Font Client 字型更新工具　%s　v%s%s\n\n"
			+ "Acme 集團 版權所有\n\n" + "(c) Copyright Acme Group"
			+ " 2012.";
	private static AboutDialog _instance = null;
	
	private JPanel mainPanel;
	private JPanel logoPanel;
	private JLabel logoLabel;
	private JScrollPane scrollPane;
	private JTextArea messageTextArea;
	private JPanel buttonPanel;
	private JButton okButton;
	
	private AboutDialog() {
		super();
		
		// Look and feel is set before the components are created so they pick it up; init runs
		// last because it fills logoLabel and messageTextArea.
		initLookAndFeel();
		initComponents();
		
		init();
	}
	
	private void initLookAndFeel() {
		try {
			String name = UIManager.getSystemLookAndFeelClassName();
			// Changes the look and feel for the whole application, not only this dialog; on
			// failure the stack trace is printed and the current one stays.
			UIManager.setLookAndFeel(name);
			SwingUtilities.updateComponentTreeUI(this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}

	private void initComponents() {
		mainPanel = new JPanel();
		logoPanel = new JPanel();
		logoLabel = new JLabel();
		scrollPane = new JScrollPane();
		messageTextArea = new JTextArea();
		buttonPanel = new JPanel();
		okButton = new JButton();

		setTitle("\u95dc\u65bc Acme \u9020\u5b57\u66f4\u65b0\u5de5\u5177");
		setResizable(false);
		setModal(true);
		Container contentPane = getContentPane();
		// Column 0 and row 0 are 10-pixel margins, column 1 and row 1 hold the content, and the
		// next is a 5-pixel gap. Weight 1.0 gives the content all extra space, and the last
		// near-zero entries are filler.
		contentPane.setLayout(new GridBagLayout());
		((GridBagLayout) contentPane.getLayout()).columnWidths = new int[]{10, 0, 5, 0};
		((GridBagLayout) contentPane.getLayout()).rowHeights = new int[]{10, 0, 5, 0};
		((GridBagLayout) contentPane.getLayout()).columnWeights = new double[]{0.0, 1.0, 0.0, 1.0E-4};
		((GridBagLayout) contentPane.getLayout()).rowWeights = new double[]{0.0, 1.0, 0.0, 1.0E-4};

		// Row 0 is at least 68 pixels for the logo; row 1, the only weighted row, gives the text
		// area the extra height; row 2 holds the buttons.
		mainPanel.setLayout(new GridBagLayout());
		((GridBagLayout) mainPanel.getLayout()).columnWidths = new int[]{0, 0};
		((GridBagLayout) mainPanel.getLayout()).rowHeights = new int[]{68, 0, 0, 0};
		((GridBagLayout) mainPanel.getLayout()).columnWeights = new double[]{1.0, 1.0E-4};
		((GridBagLayout) mainPanel.getLayout()).rowWeights = new double[]{0.0, 1.0, 0.0, 1.0E-4};

		logoPanel.setBackground(UIManager.getColor("Panel.background"));
		// The 285-pixel middle column sits between two equally weighted columns, which centres the
		// logo horizontally.
		logoPanel.setLayout(new GridBagLayout());
		((GridBagLayout) logoPanel.getLayout()).columnWidths = new int[]{0, 285, 0, 0};
		((GridBagLayout) logoPanel.getLayout()).rowHeights = new int[]{63, 0};
		((GridBagLayout) logoPanel.getLayout()).columnWeights = new double[]{1.0, 0.0, 1.0, 1.0E-4};
		((GridBagLayout) logoPanel.getLayout()).rowWeights = new double[]{0.0, 1.0E-4};

		logoLabel.setBorder(UIManager.getBorder("FormattedTextField.border"));
		logoPanel.add(logoLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));
		mainPanel.add(logoPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 0, 5, 0), 0, 0));

		messageTextArea.setEditable(false);
		// The font family is given by name; if it is not installed, Java substitutes a default
		// font.
		messageTextArea.setFont(new Font("\u65b0\u7d30\u660e\u9ad4", Font.PLAIN,
				13));
		// Wrapping keeps long lines inside the fixed width, so only vertical scrolling is needed.
		messageTextArea.setLineWrap(true);
		scrollPane.setViewportView(messageTextArea);
		mainPanel.add(scrollPane,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 0), 0, 0));

		// Nearly all extra width goes to column 0, pushing the 120-pixel button column to the
		// right.
		buttonPanel.setLayout(new GridBagLayout());
		((GridBagLayout) buttonPanel.getLayout()).columnWidths = new int[]{0,
				120, 0};
		((GridBagLayout) buttonPanel.getLayout()).rowHeights = new int[]{30, 0};
		((GridBagLayout) buttonPanel.getLayout()).columnWeights = new double[]{
				1.0, 0.0, 1.0E-4};
		((GridBagLayout) buttonPanel.getLayout()).rowWeights = new double[]{
				0.0, 1.0E-4};

		okButton.setText("\u78ba\u5b9a");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});
		buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		mainPanel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		contentPane.add(mainPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 0, 5, 5), 0, 0));

		setSize(500, 250);
		setLocationRelativeTo(getOwner());
	}
	
	private void init() {
		// getIcon gives null when the resource is missing or cannot be read.
		ImageIcon icon = new ImageIcon(getIcon());
		logoLabel.setIcon(icon);
		String copyright = getCopyright();
		messageTextArea.setText(copyright);
	}
	
	private byte[] getIcon() {
		// The 1024-byte array first serves as the read chunk and is then replaced by the whole
		// image.
		byte[] buffer = new byte[1024];
		int len = -1;
		
		// A name without a leading slash resolves against this class's package, tw/org/seldeno/ui.
		InputStream inputStream = this.getClass().getResourceAsStream(
				logoPath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.flush();
			buffer = baos.toByteArray();
		} catch (Exception e) {
			buffer = null;
		} finally {
			if (baos != null) 
				try { baos.close(); } catch(Exception e) {}
			if (inputStream != null)
				try { inputStream.close(); } catch(Exception e) {}
		}
		
		return buffer;
	}
	
	private String getCopyright() {
		AppConfig config = AppConfig.getInstance();
		String edition = config.isEudcOnly() ? "(EUDC only)" : "UCS";
		double number = AppConfig.getVersionNumber();
		String fixed = AppConfig.getVersionFixed();
		
		String copyright = String.format(message, edition, number, fixed);
		
		return copyright;
	}
	
	public static AboutDialog getInstance() {
		if (_instance == null) {
			_instance = new AboutDialog();
		}
		return _instance;
	}

	private void okButtonActionPerformed(ActionEvent e) {
		// Hides rather than disposes, keeping the single instance for reuse.
		setVisible(false);
	}
}
