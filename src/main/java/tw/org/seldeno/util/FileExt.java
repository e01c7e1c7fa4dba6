package tw.org.seldeno.util;

/**
 * File name suffixes, each including its leading dot, used by the name filters in FileUtils.
 */
public enum FileExt {

	TBL(".tbl"),
	DIC(".dic"),
	TTE(".tte"),
	TTF(".ttf"),
	/**
	 * Suffix matched by FileUtils.deleteFCs when removing these files.
	 */
	TFC(".!fc");
	
	private String extantion;
	
	private FileExt(String extantion) {
		setExtantion(extantion);
	}
	
	public String getExtantion() {
		return extantion;
	}
	
	private void setExtantion(String extantion) {
		this.extantion = extantion;
	}
	
}
