package tw.org.seldeno.ttf;

import java.io.Serializable;

/**
 * One glyph: its record as stored in a TrueType 'glyf' table (empty: no outline) and its advance
 * width.
 */
public class Glyph implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] record;
	private int advanceWidth;

	public Glyph(byte[] record, int advanceWidth) {
		this.record = record;
		this.advanceWidth = advanceWidth;
	}

	public byte[] getRecord() {
		return record;
	}

	public int getAdvanceWidth() {
		return advanceWidth;
	}
}
