/*
 * Attribute holding the keys typed for a character in one input method, set at construction and
 * only read afterwards.
 */
package tw.org.seldeno.attrib;

/**
 * 輸入法屬性：在該輸入法中鍵入的按鍵，例如 "su3"
 */
public class ImeAttribute extends Attribute {

	private static final long serialVersionUID = 1L;

	private String strokeKey;

	public ImeAttribute(String strokeKey) {
		this.strokeKey = strokeKey;
	}

	public String getStrokeKey() {
		return strokeKey;
	}
}
