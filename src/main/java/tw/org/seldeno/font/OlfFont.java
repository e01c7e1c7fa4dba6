/*
 * Serializable pairing of one OLF outline with a font, fixed at construction and exposed only
 * through its getter.
 */
package tw.org.seldeno.font;

import java.io.Serializable;

import tw.org.seldeno.ext.OLF;

/**
 * 一個造字在一種字型中的字形
 */
public class OlfFont implements Serializable {

	private static final long serialVersionUID = 1L;

	private OLF olf;

	public OlfFont(OLF olf) {
		this.olf = olf;
	}

	public OLF getOlf() {
		return olf;
	}
}
