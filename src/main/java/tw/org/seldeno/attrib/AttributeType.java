/*
 * Enumerates three input-method attribute kinds, each with a fixed display description that
 * getDescription returns unchanged.
 */
package tw.org.seldeno.attrib;

public enum AttributeType {
	IME_PHONETIC("注音"),
	IME_CHANGJIE("倉頡"),
	IME_TCC("三角編號");

	private String description;

	private AttributeType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
