package tw.org.seldeno.util;

import java.io.File;
import java.io.FilenameFilter;

public class FontFilenameFilter implements FilenameFilter {

	/**
	 * Empty by default, so a null argument gives a filter that accepts no names.
	 */
	private String[] extantions = new String[0];
	
	public FontFilenameFilter(String... extantions) {
		if(extantions != null) {
			setExtantions(extantions);
		}
	}
	
	private void setExtantions(String[] extantions) {
		this.extantions = extantions;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return isFontFile(name);
	}
	
	/**
	 * Accepts a name that ends with any listed suffix; the match is case-sensitive.
	 */
	private boolean isFontFile(String name) {
		boolean result = false;
		for(String extantion : extantions) {
			boolean isFont = name.endsWith(extantion);
			result = result || isFont;
		}
		return result;
	}

}
