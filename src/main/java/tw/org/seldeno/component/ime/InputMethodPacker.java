/*
 * Keeps one ImeTable per input method id, loaded on first use, and edits a character's strokes
 * through that table's handler. loadTableFile takes the work-directory copy if present, else the
 * file in the client table directory, else a new table. It also records an output path in the work
 * directory. The stroke methods convert the hex code to the character text before calling the
 * handler, and they need initImeTable to have run for that id. saveTableFiles writes each table
 * with a recorded output and drops it from memory, so the next initImeTable loads it again.
 */
package tw.org.seldeno.component.ime;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import tw.org.seldeno.ime.Ime;
import tw.org.seldeno.ime.handler.ImeTableHandler;
import tw.org.seldeno.ime.tbl.ImeTable;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileExt;
import tw.org.seldeno.util.Util;

public class InputMethodPacker implements TablePacker {
	private final static Logger logger = Logger.getLogger(InputMethodPacker.class);

	private AppConfig config = AppConfig.getInstance();
	private InputMethodTableFactory factory = new InputMethodTableFactory();
	
	private Map<String, ImeTable> imeTables = new HashMap<String, ImeTable>();
	/**
	 * Output path per input method id; entries remain after saving, while the table itself is
	 * removed.
	 */
	private Map<String, String> outputs = new HashMap<String, String>();

	@Override
	public void initImeTable(String imId) throws Exception {
		ImeTable imeTable = this.loadImeTable(imId);
		if (imeTable == null) {
			logger.warn("fail to init ImeTable! Key [" + imId + "]");
			throw new Exception("初始化輸入法對照表失敗，Key [" + imId + "]");
		}
	}

	private ImeTable loadImeTable(String imId) throws Exception {
		ImeTable imeTable = null;
		boolean isTableLoaded = this.imeTables.containsKey(imId);

		if (!isTableLoaded) {
			this.loadTableFile(imId);
		}
		imeTable = this.imeTables.get(imId);
		return imeTable;
	}

	private void loadTableFile(String imId) throws Exception {
		File source = new File(config.clientTblDir, config.imTblPath.get(imId));
		String filename = source.getName();
		File work = new File(config.clientWorkDir, filename);
		// Every ".tbl" in the work path is replaced with the TFC extension, so the output sits
		// beside the work copy under a different extension.
		String output = work.getCanonicalPath().replaceAll("\\.tbl", FileExt.TFC.getExtension());

		// The configured name is parsed into the Ime kind that the factory needs in order to read
		// or build the table.
		String imeName = config.ims.get(imId);
		Ime ime = Ime.parse(imeName);
		ImeTable imeTable = null;
		
		if (work.exists()) {
			imeTable = this.factory.loadInputMethodTable(ime, work.getCanonicalPath());
		} else if (source.exists()) {
			imeTable = this.factory.loadInputMethodTable(ime, source.getCanonicalPath());
		} else {
			// With neither file present, a new table from the factory is used, so this method
			// never leaves the id without a table.
			imeTable = this.factory.createInputMethodTable(ime);
		}
		
		this.imeTables.put(imId, imeTable);
		this.outputs.put(imId, output);
	}

	@Override
	public void resetStroke(String imId, String code) throws Exception {
		// A table that initImeTable has not loaded is absent here, so getHandler would fail.
		ImeTable table = imeTables.get(imId);
		ImeTableHandler handler = table.getHandler();

		String word = Util.convertUcsToWord(code);
		handler.resetStroke(word);
		logger.debug("resetStroke: " + code + ", Key [" + imId + "]");
	}

	@Override
	public void addStroke(String imId, String code, String stroke) throws Exception {
		ImeTable table = imeTables.get(imId);
		ImeTableHandler handler = table.getHandler();

		String word = Util.convertUcsToWord(code);
		handler.addStroke(word, stroke);
		logger.debug("addStroke: " + code + " " + stroke + ", Key [" + imId + "]");
	}

	@Deprecated
	@Override
	public void removeStroke(String imId, String code, String stroke) throws Exception {
		ImeTable table = imeTables.get(imId);
		ImeTableHandler handler = table.getHandler();

		String word = Util.convertUcsToWord(code);
		handler.deleteStroke(word, stroke);
		logger.debug("removeStroke: " + code + " " + stroke + ", Key [" + imId + "]");
	}

	@Deprecated
	@Override
	public void updateStroke(String imId, String code, String stroke) throws Exception {
		ImeTable table = imeTables.get(imId);
		ImeTableHandler handler = table.getHandler();

		String word = Util.convertUcsToWord(code);
		// Reset followed by add, the same order the processor uses, so the given stroke replaces
		// any existing ones.
		handler.resetStroke(word);
		handler.addStroke(word, stroke);
		logger.debug("updateStroke: " + code + " " + stroke + ", Key [" + imId + "]");
		
	}

	@Override
	public Map<String, String> saveTableFiles() throws Exception {
		for(String imId : this.outputs.keySet()){
			this.saveImeTable(imId);
		}
		
		return this.outputs;
	}

	private void saveImeTable(String imId) throws Exception {
		ImeTable table = this.imeTables.remove(imId);
		String path = this.outputs.get(imId);
		File file = new File(path);

		ImeTableHandler handler = table.getHandler();
		// The stream creates or overwrites the output file, and the finally block closes it even
		// if saveToStream throws.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			handler.saveToStream(fos);
		} finally {
			fos.close();
		}
		logger.debug("saveImeTable: " + path + ", Key [" + imId + "]");			
	}


}
