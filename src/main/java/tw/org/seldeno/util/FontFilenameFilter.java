/*
 * Accepts a file name when it ends with at least one of the extensions given at construction. With
 * no extensions, or a null array, the list stays empty and no name is accepted.
 */
package tw.org.seldeno.util;

import java.io.File;
import java.io.FilenameFilter;

public class FontFilenameFilter implements FilenameFilter {

	private String[] extensions = new String[0];
	
	public FontFilenameFilter(String... extensions) {
		if(extensions != null) {
			setExtensions(extensions);
		}
	}
	
	private void setExtensions(String[] extensions) {
		this.extensions = extensions;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return isFontFile(name);
	}
	
	private boolean isFontFile(String name) {
		boolean result = false;
		for(String extension : extensions) {
			boolean isFont = name.endsWith(extension);
			result = result || isFont;
		}
		return result;
	}

}
