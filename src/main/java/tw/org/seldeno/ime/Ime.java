package tw.org.seldeno.ime;

/**
 * 輸入法
 */
public enum Ime {
	WIN_PHONETIC("注音"),
	WIN_CHANGJIE("倉頡"),
	WIN_NEW_PHONETIC("新注音"),
	WIN_NEW_CHANGJIE("新倉頡"),
	CMEX_CHANGJIE("倉頡"),
	CMEX_PHONETIC("注音"),
	CMEX_TCC("三角編號"),
	CMEX_EUC("EUC");

	private String name;

	private Ime(String name) {
		this.name = name;
	}

	/**
	 * The name a table's header gives the input method.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the constant's name, as conf/system.prop's im.ims gives it
	 */
	public static Ime parse(String name) {
		return valueOf(name.trim());
	}
}
