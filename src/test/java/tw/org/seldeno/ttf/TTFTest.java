/*
 * Copies template/eudc_sung.tmp to a temporary file before each test. Each test edits glyphs with
 * TTF, saves over the file, and reloads it as a java.awt.Font at size 1000. It then checks which
 * code points display and what the outline bounds are. Because every step reopens the saved file,
 * each edit builds on the previous save.
 */
package tw.org.seldeno.ttf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;

import tw.org.seldeno.ext.OLF;
import updateserver.UpdateServer;

public class TTFTest {

	private File file;

	@Before
	public void copyTemplate() throws Exception {
		// A fresh copy is made for each test, because the tests save over the file; deleteOnExit
		// removes it when the JVM exits.
		file = File.createTempFile("ttf", ".ttf");
		file.deleteOnExit();
		Files.copy(new File("template/eudc_sung.tmp").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static OLF olf(Glyph glyph) {
		OLF olf = new OLF();
		olf.setGlyph(glyph);
		return olf;
	}

	private static OLF square(int from, int to) {
		// square(100, 900) gives "100,100 100,900 900,900 900,100", a single closed contour of
		// four corners, with width 1000.
		String outline = from + "," + from + " " + from + "," + to + " " + to + "," + to + " " + to + "," + from;
		return olf(new Glyph(UpdateServer.glyphRecord(outline), 1000));
	}

	/**
	 * Saves the font and loads it as java.awt.Font does.
	 */
	private Font saveAndLoad(TTF ttf) throws Exception {
		ttf.save(file);
		return Font.createFont(Font.TRUETYPE_FONT, file).deriveFont(1000f);
	}

	private static Rectangle bounds(Font font, int code) {
		FontRenderContext frc = new FontRenderContext(null, false, false);
		return font.createGlyphVector(frc, new String(Character.toChars(code))).getOutline().getBounds();
	}

	@Test
	public void setReplaceAndRemoveAPrivateUseGlyph() throws Exception {
		TTF ttf = new TTF(file);
		assertTrue(ttf.setGlyph4('\uE000', square(100, 900)));
		Font font = saveAndLoad(ttf);
		assertTrue(font.canDisplay(0xE000));
		// Java's y axis points down, so the square from 100 to 900 has its top at y -900, and its
		// width and height are both 800.
		assertEquals(new Rectangle(100, -900, 800, 800), bounds(font, 0xE000));

		ttf = new TTF(file);
		assertTrue(ttf.setGlyph4('\uE000', square(200, 600)));
		font = saveAndLoad(ttf);
		assertEquals(new Rectangle(200, -600, 400, 400), bounds(font, 0xE000));
		// Replacing E000's glyph leaves the font with 2 glyphs.
		assertEquals(2, font.getNumGlyphs());

		ttf = new TTF(file);
		assertTrue(ttf.setGlyph4('\uE000', olf(GlyphEmpty.getInstance())));
		// An empty glyph removes E000's glyph and returns true; E001 has no glyph, so the same
		// call returns false.
		assertFalse(ttf.setGlyph4('\uE001', olf(GlyphEmpty.getInstance())));
		assertFalse(saveAndLoad(ttf).canDisplay(0xE000));
	}

	@Test
	public void setAndRemoveAPlaneTwoGlyphBesideAPrivateUseOne() throws Exception {
		TTF ttf = new TTF(file);
		ttf.setGlyph4('\uE000', square(100, 900));
		// setGlyph4 takes a BMP char, whereas setGlyph12 takes an int code point, here 0x20000 in
		// plane 2.
		assertTrue(ttf.setGlyph12(0x20000, square(300, 700)));
		Font font = saveAndLoad(ttf);
		assertTrue(font.canDisplay(0x20000) && font.canDisplay(0xE000));
		assertEquals(new Rectangle(300, -700, 400, 400), bounds(font, 0x20000));

		ttf = new TTF(file);
		assertTrue(ttf.setGlyph12(0x20000, olf(GlyphEmpty.getInstance())));
		font = saveAndLoad(ttf);
		// Removing the plane 2 glyph leaves the E000 glyph displayable.
		assertFalse(font.canDisplay(0x20000));
		assertTrue(font.canDisplay(0xE000));
	}
}
