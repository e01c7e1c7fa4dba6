/*
 * Collects glyph edits for font files, holding one loaded TTF per font id, and writes them out
 * with a per-font report. A caller gets the font ids for a hex code from getFontIds and runs
 * initFont on each, which loads the TTF and creates that font's counter and code list. It then
 * calls setGlyph, which counts each successful write and appends the code to the list.
 * saveFontFiles writes every loaded font to its output path, drops its TTF, counter and list, and
 * adds a summary to the pending text that getMessage hands out once.
 */
package tw.org.seldeno.component.font;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.ttf.TTF;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileExt;

public class FontPacker {
	private static final Logger logger = Logger.getLogger(FontPacker.class);
	/**
	 * Created on the first getInstance call and shared after that, so loaded fonts and counters
	 * persist across callers.
	 */
	private static FontPacker _instance = null;

	private FontBlock block = new FontBlock();
	private StringBuffer tmpMessage = new StringBuffer();
	private StringBuffer message = new StringBuffer();

	private AppConfig config = AppConfig.getInstance();

	private Map<String, TTF> ttfs = new HashMap<String, TTF>();
	private Map<String, String> outputs = new HashMap<String, String>(); //<fontID, Path>
	/**
	 * Number of successful setGlyph calls per font id since initFont created the entry.
	 */
	private Map<String, Integer> counterMap = new HashMap<String, Integer>();
	/**
	 * Codes written per font id, each followed by "、", with a line break after every fifth code.
	 */
	private Map<String, StringBuffer> sbMap = new HashMap<String, StringBuffer>();

	private FontPacker() {
	}

	public static FontPacker getInstance() {
		if (_instance == null) {
			_instance = new FontPacker();
		}
		return _instance;
	}

	// ----------------------------------------------------------------------------------------
	// message
	// ----------------------------------------------------------------------------------------

	public String getMessage() {
		// Moves the pending report into message and empties it, so a second call with no save in
		// between returns an empty string.
		message.setLength(0);
		message.append(tmpMessage);
		tmpMessage.setLength(0);
		return message.toString();
	}

	// ----------------------------------------------------------------------------------------
	// select font
	// ----------------------------------------------------------------------------------------
	public Vector<String> getFontIds(String code) {
		String mode = config.modeSelection;
		Map<String, String[]> fontGroups = config.modeFontGroup;
		String[] fontGroup = fontGroups.get(mode);
		// The code is hex text; input that is not hex makes parseInt throw NumberFormatException.
		int unicode = Integer.parseInt(code, 16);
		String planeCode = block.getPlaneCode(unicode);

		Vector<String> fontIds = new Vector<String>();
		// Keeps only the current mode's fonts whose id ends with the code's plane code, in group
		// order and each id once. A code outside the listed blocks has no plane code and no font.
		for (String fontId : fontGroup) {
			if (!planeCode.isEmpty() && fontId.endsWith(planeCode)) {
				if (!fontIds.contains(fontId)) {
					fontIds.add(fontId);
				}
			}
		}
		return fontIds;
	}

	/**
	 * Creates the counter and list only when they are absent, so calling this again for the same
	 * font keeps the counts gathered so far.
	 */
	public void initFont(String fontId) throws Exception {
		TTF ttf = this.loadFont(fontId);
		if (ttf != null) {
			if (!counterMap.containsKey(fontId)) {
				counterMap.put(fontId, 0);
			}
			if (!sbMap.containsKey(fontId)) {
				sbMap.put(fontId, new StringBuffer());
			}
		} else {
			logger.warn("Key [" + fontId + "], Source [" + config.fontSrcPath.get(fontId) + "] NOT found.");
			throw new Exception("原因：找不到 [" + config.fontText.get(fontId) + " 字型檔]。\n　　　請確認是否已安裝相關字型。\n");
		}
	}

	private TTF loadFont(String fontID)	throws Exception {
		TTF ttf = null;
		boolean isFontLoaded = ttfs.containsKey(fontID);

		if (!isFontLoaded) {
			this.loadFontFile(fontID);
		}

		ttf = ttfs.get(fontID);
		return ttf;
	}

	private void loadFontFile(String fontId) throws Exception {
		// The work-directory copy is preferred over the configured source; either way, the output
		// goes to the work directory.
		File source = new File(config.fontSrcPath.get(fontId));
		String filename = source.getName();
		File work = new File(config.clientWorkDir + filename);
		// Replaces every ".tte" or ".ttf" in the work path with the TFC extension, so for a.ttf
		// the output is the work directory's a with that extension.
		String output = work.getCanonicalPath().replaceAll("\\.tt[ef]", FileExt.TFC.getExtension());

		if (work.exists()) {
			TTF ttf = new TTF(work);
			ttfs.put(fontId, ttf);
			outputs.put(fontId, output);
		} else if (source.exists()) {
			TTF ttf = new TTF(source);
			ttfs.put(fontId, ttf);
			outputs.put(fontId, output);
		} else {
			logger.error("[" + fontId + "] 字型檔不存在");
			throw new Exception("[" + fontId + "] 字型檔不存在");
		}
	}

	// ----------------------------------------------------------------------------------------
	// save ttf file
	// ----------------------------------------------------------------------------------------

	public Map<String, String> saveFontFiles() throws Exception {
		for (String fontId : outputs.keySet()) {
			this.saveFontFile(fontId);
		}
		return outputs;
	}

	private void saveFontFile(String fontId) throws FileNotFoundException, IOException {
		// Removing the TTF makes the next initFont for this id load it again from disk.
		TTF ttf = ttfs.remove(fontId);
		String path = outputs.get(fontId);
		File file = new File(path);
		ttf.save(file);
		logger.debug("Save TTF File: " + path);

		// Requires initFont to have run for this id; otherwise the unboxing of a missing counter
		// throws.
		int counter = counterMap.remove(fontId);
		StringBuffer sb = sbMap.remove(fontId);
		// Strips the trailing separator setGlyph left. It is "、\n" when the count is a multiple of
		// five, for example 5 gives (4 % 5) == 4 and two characters are dropped. It is a single
		// "、" otherwise, for example 3 drops one. A count of 0 gives -1, and max keeps the empty
		// list empty.
		if (((counter - 1) % 5) == 4) {
			sb.setLength(Math.max(sb.length() - 2, 0));
		} else {
			sb.setLength(Math.max(sb.length() - 1, 0));
		}
		tmpMessage.append("更新[" + config.fontText.get(fontId) + "字型檔] 碼位：");
		tmpMessage.append("　" + counter + " 個碼位" + "\n");
		tmpMessage.append(sb + "\n\n");
	}

	// ----------------------------------------------------------------------------------------
	// set glyph
	// ----------------------------------------------------------------------------------------

	/**
	 * 設定字型檔內碼位的字型。
	 * 
	 * @param olf olf物件
	 */
	public boolean setGlyph(String fontId, String code, OLF olf) {
		TTF ttf = ttfs.get(fontId);
		boolean isSuccess = false;
		
		int ucs = Integer.parseInt(code, 16);
		// Codes of four hex digits or fewer fit a char and go to setGlyph4, for example "4E00".
		// Longer codes such as "20000" go to setGlyph12; initFont must have loaded the font first.
		if (code.length() <= 4) {
			isSuccess = ttf.setGlyph4((char) ucs, olf);
		} else {
			isSuccess = ttf.setGlyph12(ucs, olf);
		}
		logger.debug(code.trim() + ", length=4:" + (code.trim().length() == 4) + ", isSet:" + isSuccess);
				
		if (isSuccess) {
			int counter = counterMap.get(fontId) + 1;
			counterMap.put(fontId, counter);
			// Every fifth success (counter 5, 10, …) ends its entry with a line break, which
			// saveFontFile relies on when trimming.
			StringBuffer sb = sbMap.get(fontId).append(code + ((counter % 5) == 0 ? "、\n" : "、"));
			sbMap.put(fontId, sb);
		}
		
		return isSuccess;
	}
	
	
}
