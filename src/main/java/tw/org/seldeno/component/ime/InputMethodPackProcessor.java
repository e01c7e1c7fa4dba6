/*
 * Updates input-method tables for one character code and writes them back. updateInputMethods
 * reloads the input method list. For every method id covering the code, it loads that table
 * through the packer and clears the code's strokes. For "add", it then re-adds the strokes taken
 * from the word's attributes of the method's type. saveImTables has the packer write every loaded
 * table and copies each output into both the work directory and the client table directory under
 * the table's file name. It then registers the method.
 */
package tw.org.seldeno.component.ime;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.org.seldeno.attrib.Attribute;
import tw.org.seldeno.attrib.AttributeType;
import tw.org.seldeno.attrib.ImeAttribute;
import tw.org.seldeno.component.InputMethodComponent;
import tw.org.seldeno.component.Register;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileUtils;
import tw.org.seldeno.word.Word;

public class InputMethodPackProcessor {
	private static final Logger logger = Logger.getLogger(InputMethodPackProcessor.class);

	/**
	 * Tables loaded through this packer stay in it across updates until saveImTables writes them.
	 */
	private TablePacker packer = new InputMethodPackerProxy();
	private FileUtils fUtil = FileUtils.getInstance();
	private Register register = Register.getInstance();
	private AppConfig config = AppConfig.getInstance();
	private StringBuffer message = new StringBuffer();

	public void updateInputMethods(String cmd, String code, Word word)	throws Exception {

		InputMethodComponent comp = InputMethodComponent.getInstance();
		comp.reloadInputMethods();
		
		Vector<String> imIds = comp.getImIds(code);
		for (String imId : imIds) {
			// An exception from one method id stops the loop, so later ids for this code are left
			// unchanged.
			this.importAttributes(cmd, code, word, imId);
		}
	}

	private void importAttributes(String cmd, String code, Word word, String imId) throws Exception {
		packer.initImeTable(imId);
		// Clearing first makes "add" replace the code's strokes rather than append to them, and it
		// is the whole effect of "remove".
		packer.resetStroke(imId, code);

		if (cmd.equals("add")) {
			this.addAttributes(code, word, imId);
		} else if (cmd.equals("remove")) {
			// strokes were already reset above, nothing more to do
		} else {
			logger.warn("unknown cmd [" + cmd + "], skip operation");
		}
	}

	private void addAttributes(String code, Word word, String imId) throws Exception {
		AttributeType type = this.getAttributeType(imId);
		List<Attribute> attributes = this.getAttributes(word, type);

		for (Attribute attribute : attributes) {
			this.addAttribute(code, word, imId, type, attribute);
		}
	}

	private AttributeType getAttributeType(String imId) throws Exception {
		AttributeType type = null;
		// The type follows the id's suffix; for example an id ending in "cj" or "qk" maps to
		// IME_CHANGJIE. Any unlisted suffix throws and aborts the update.
		if (imId.endsWith("ph")) {
			type = AttributeType.IME_PHONETIC;
		} else if (imId.endsWith("cj") || imId.endsWith("qk")) {
			type = AttributeType.IME_CHANGJIE;
		} else if (imId.endsWith("3c")) {
			type = AttributeType.IME_TCC;
			
		} else {
			throw new Exception("No AttributeType matches! inputMethod[" + imId + "] ");
		}
		return type;
	}

	private List<Attribute> getAttributes(Word word, AttributeType type) {
		List<Attribute> attributes = word.getAttributes(type);
		// A null or empty list becomes an empty one, so the code is left with no strokes after the
		// earlier reset.
		if (attributes == null || attributes.isEmpty()) {
			logger.info("No Attributes in [" + word.getCns() + "]. AttributeType: " + type.getDescription());
			attributes = Collections.emptyList();
		}
		return attributes;
	}

	private void addAttribute(String code, Word word, String imId, AttributeType type, Attribute attribute) throws Exception {

		// Attributes that are not ImeAttribute instances are skipped without a log entry.
		if (attribute instanceof ImeAttribute) {
			ImeAttribute imeAttribute = (ImeAttribute) attribute;
			String strokeKey = imeAttribute.getStrokeKey();
			if (strokeKey != null) {
				// Stroke keys are stored in lower case whatever case the attribute holds.
				strokeKey = strokeKey.toLowerCase();
				packer.addStroke(imId, code, strokeKey);
				logger.info(type.name() + " addStroke: " + strokeKey);
				
			} else {
				logger.info("No Attributes in [" + word.getCns() + "]. AttributeType: "	+ type.getDescription());
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// save tables
	// ----------------------------------------------------------------------------------------
	public void saveImTables() throws Exception {
		
		Map<String, String> imeTblOutputs = packer.saveTableFiles();
		copyBackImeTables(imeTblOutputs);
		imeTblOutputs.clear();
	}

	private void copyBackImeTables(Map<String, String> imeTblOutputs) {
		for (String imId : imeTblOutputs.keySet()) {
			this.copyBackImeTable(imeTblOutputs, imId);
		}
	}

	private void copyBackImeTable(Map<String, String> imeTblOutputs, String imId) {
		File srcFile = new File(imeTblOutputs.get(imId));
		// The table file's name is reused for the work-directory copy, while the copied content
		// comes from the packer's output path.
		File tblFile = new File(config.clientTblDir,	config.imTblPath.get(imId));
		String filename = tblFile.getName();
		File workFile = new File(config.clientWorkDir, filename);

		this.copyFile(srcFile, workFile);
		// A failed copy is only logged, and the method is still registered below.
		this.copyFile(srcFile, tblFile);

		register.addInputMethodRegistry(imId);
	}

	private void copyFile(File srcFile, File destFile) {
		boolean isCopy = fUtil.copyFile(srcFile, destFile);
		if (!isCopy) {
			logger.warn(fUtil.getMessage());
		}
	}

	// ----------------------------------------------------------------------------------------
	// misc
	// ----------------------------------------------------------------------------------------
	public String getMessage() {
		String msg = message.toString();
		message.setLength(0);
		return msg;
	}

}
