/*
 * Lists the file name endings that the utilities match with String.endsWith; each constant holds
 * its extension text, dot included.
 */
package tw.org.seldeno.util;

public enum FileExt {

	TBL(".tbl"),
	DIC(".dic"),
	TTE(".tte"),
	TTF(".ttf"),
	TFC(".!fc");
	
	private String extension;
	
	private FileExt(String extension) {
		setExtension(extension);
	}
	
	public String getExtension() {
		return extension;
	}
	
	private void setExtension(String extension) {
		this.extension = extension;
	}
	
}
