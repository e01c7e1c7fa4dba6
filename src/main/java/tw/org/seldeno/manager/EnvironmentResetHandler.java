/*
 * Restores the client to its initial state. It clears registry entries through Register, deletes
 * font, table and temporary files, copies fresh EUDC templates into place, and sets the stored
 * build version to "0". The singleton loads the configuration once when created, and every reset
 * step takes its directories from it.
 */
package tw.org.seldeno.manager;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;

import tw.org.seldeno.component.Register;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileExt;
import tw.org.seldeno.util.FileUtils;

public class EnvironmentResetHandler {
	
	private static final Logger logger = Logger.getLogger(EnvironmentResetHandler.class);

	private static EnvironmentResetHandler instance = null;
	
	private AppConfig config = null;
	private Register register = null;
	private FileUtils fUtil = null;
	
	private EnvironmentResetHandler() {
		config = AppConfig.getInstance();
		// Load failures are only printed, so construction continues with the configuration as it
		// stands.
		tryLoadAppConfig();
		register = Register.getInstance();
		fUtil = FileUtils.getInstance();
	}
	
	public static EnvironmentResetHandler getInstance() {
		if ( instance == null ) {
			instance = new EnvironmentResetHandler();
		}
		
		return instance;
	}
	
	private void tryLoadAppConfig() {
		try {
			config.loadProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reset() {
		register.resetEudcRegistry();
		register.resetInputMethodsRegistry();
		// Files are deleted before the templates are copied; in the other order, the copied TTE
		// files in the EUDC directory would be removed again.
		deleteFiles();
		resetEudcFiles();
		resetConfigBuildVersion();	
		logger.info("reset complete.");
	}

	private void deleteFiles() {
		String[] eudcExts = {FileExt.TTF.getExtension(), FileExt.TTE.getExtension()};
		File[] eudcFiles = fUtil.getFiles(config.clientEudcDir, eudcExts);
		for ( File file : eudcFiles ) {
			fUtil.deleteFile(file);
		}
		fUtil.deleteDirs(config.clientTempDir, true);
		String[] exts = {FileExt.TTF.getExtension(), FileExt.TTE.getExtension(), FileExt.TFC.getExtension(), FileExt.TBL.getExtension(), FileExt.DIC.getExtension()};
		File[] files = fUtil.getFiles(config.clientWorkDir, exts);
		for ( File file : files ) {
			fUtil.deleteFile(file);
		}
	}
	
	private void resetConfigBuildVersion() {
		// Stored as the string "0", in the same decimal text form UpdateProcessor writes for a
		// build number.
		config.buildVersion = "0";
		config.saveUserProperties();
	}

	private void resetEudcFiles() {
		File templateDir = new File(config.clientTemplateDir);
		FilenameFilter filter = getEudcFilter();
		File[] files = templateDir.listFiles(filter);
		for (File file : files) {
			// Each template keeps its name with every ".tmp" replaced by the TTE extension, so
			// "eudc.tmp" becomes "eudc" followed by that extension.
			String filename = file.getName().replace(".tmp", FileExt.TTE.getExtension());
			File dest = new File(config.clientEudcDir, filename);
			fUtil.copyFile(file, dest);
		}
	}
	
	private FilenameFilter getEudcFilter() {
		FilenameFilter filter = new FilenameFilter(){
			@Override
			public boolean accept(File dir, String name) {
				// The prefix test is case-sensitive, so "EUDC.tmp" is not copied.
				boolean isEudc = name.startsWith("eudc");
				return isEudc;
			}};
			return filter;
	}
	
}
