/*
 * Two fonts a character can belong to, each with a short lowercase name.
 */
package tw.org.seldeno.font;

/**
 * 造字所屬之字型
 */
public enum FontType {
	CNS_SUNG("sung"),
	CNS_KAI("kai");

	private String name;

	private FontType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
