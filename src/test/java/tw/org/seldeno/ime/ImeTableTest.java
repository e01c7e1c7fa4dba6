/*
 * Builds a Windows phonetic table and the CMEX dictionary through their handlers, saves them as
 * text with saveToStream, reloads that text and compares both against the expected text. The tests
 * show that a repeated stroke is stored once, that resetStroke removes a character's strokes, and
 * that the dictionary keeps each input method's strokes apart.
 */
package tw.org.seldeno.ime;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import tw.org.seldeno.component.ime.InputMethodTableFactory;
import tw.org.seldeno.ime.dic.CmexImeDictionary;
import tw.org.seldeno.ime.handler.ImeDictionaryHandler;
import tw.org.seldeno.ime.handler.ImeTableHandler;
import tw.org.seldeno.ime.tbl.ImeTable;

public class ImeTableTest {

	/**
	 * Decodes the handler's saved bytes as UTF-8.
	 */
	private static String text(ImeTableHandler handler) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		handler.saveToStream(bytes);
		return bytes.toString("UTF-8");
	}

	@Test
	public void addResetAndReloadATable() throws Exception {
		InputMethodTableFactory factory = new InputMethodTableFactory();
		ImeTableHandler handler = factory.createInputMethodTable(Ime.WIN_PHONETIC).getHandler();
		handler.addStroke("字", "su3");
		handler.addStroke("字", "ji4");
		// The repeated su3 is stored only once, so the saved text has su3 then ji4.
		handler.addStroke("字", "su3");
		handler.addStroke("文", "jp6");
		handler.resetStroke("文");

		File file = File.createTempFile("table", ".tbl");
		file.deleteOnExit();
		// The text is written to a temporary file because loadInputMethodTable takes a path.
		Files.write(file.toPath(), text(handler).getBytes("UTF-8"));
		ImeTable reloaded = factory.loadInputMethodTable(Ime.WIN_PHONETIC, file.getPath());

		String expected = "#注音\t1qaz2wsx3edc4rfv5tgb6yhn7ujm8ik,9ol.0p;/-\tㄅㄆㄇㄈㄉㄊㄋㄌˇㄍㄎㄏˋㄐㄑㄒㄓㄔㄕㄖˊㄗㄘㄙ˙ㄧㄨㄩㄚㄛㄜㄝㄞㄟㄠㄡㄢㄣㄤㄥㄦ\n"
				+ "字\tsu3\n字\tji4\n";
		assertEquals(expected, text(handler));
		// The reloaded table saves to exactly the same text, including its header line.
		assertEquals(expected, text(reloaded.getHandler()));
	}

	@Test
	public void dictionaryKeepsTheInputMethodsApart() throws Exception {
		ImeDictionaryHandler handler = new CmexImeDictionary().getHandler();
		handler.setCurrentIme(Ime.CMEX_PHONETIC);
		handler.addStroke("字", "su3");
		handler.setCurrentIme(Ime.CMEX_CHANGJIE);
		handler.addStroke("字", "su3");
		handler.addStroke("字", "jnd");
		// With CMEX_CHANGJIE current, the reset clears su3 and jnd from that method only; the
		// phonetic su3 stays.
		handler.resetStroke("字");
		handler.addStroke("字", "nd");

		ImeDictionaryHandler reloaded = new CmexImeDictionary().getHandler();
		reloaded.loadImeTable(new ByteArrayInputStream(text(handler).getBytes("UTF-8")));
		reloaded.setCurrentIme(Ime.CMEX_PHONETIC);
		// deleteStroke removes only the current method's su3, which leaves changjie's nd as the
		// sole line.
		reloaded.deleteStroke("字", "su3");

		assertEquals("CMEX_PHONETIC\t字\tsu3\nCMEX_CHANGJIE\t字\tnd\n", text(handler));
		assertEquals("CMEX_CHANGJIE\t字\tnd\n", text(reloaded));
	}
}
