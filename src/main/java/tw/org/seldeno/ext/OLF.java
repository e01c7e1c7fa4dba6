/*
 * Serializable wrapper around one Glyph; TTF's setGlyph reads it and treats the GlyphEmpty
 * instance as a removal.
 */
package tw.org.seldeno.ext;

import java.io.Serializable;

import tw.org.seldeno.ttf.Glyph;

/**
 * 字形外框
 */
public class OLF implements Serializable {

	private static final long serialVersionUID = 1L;

	private Glyph glyph;

	public Glyph getGlyph() {
		return glyph;
	}

	public void setGlyph(Glyph glyph) {
		this.glyph = glyph;
	}
}
