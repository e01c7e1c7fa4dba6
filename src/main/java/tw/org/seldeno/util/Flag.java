/*
 * Keeps one interrupted-update flag that survives restarts by storing it in a properties file
 * under ./conf, relative to the working directory. The single instance reads the file on first
 * access. interrupt() sets the flag and rewrites the file, and reset() deletes the file. The file
 * stores update.interrupt as "0" when interrupted and "1" otherwise. Loading treats "true", or any
 * value ending in "0", as interrupted.
 */
package tw.org.seldeno.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Flag {
	
	public static final String UPDATE_INTERRUPT = "update.interrupt";
	
	private static final Logger logger = Logger.getLogger(Flag.class);
	
	private static final String FLAG_FILENAME = "./conf/error_flag.txt";
	
	private static Flag _instance = null;
	
	private boolean isInterrupt;
	
	private Flag() {
		isInterrupt = false;
		loadProperties();
	}
	
	public static final Flag getInstance() {
		if(_instance == null) {
			_instance = new Flag();
		}
		return _instance;
	}
	
	public static final void interrupt() {
		Flag flag = Flag.getInstance();
		flag.setInterrupt(true);
		flag.saveFlagProperties();
	}
	
	/**
	 * Deletes only the file. An isInterrupt value already true in memory stays true for the rest
	 * of the process.
	 */
	public static final void reset() {
		Flag flag = Flag.getInstance();
		flag.deleteFlagProperties();
	}
	
	private final void loadProperties() {
		File flagFile = new File(FLAG_FILENAME);
		if(flagFile.exists()) {
			loadFlagProperties();
		}
	}
	
	private final void loadFlagProperties() {
		logger.debug("load flag properties");
		Properties flagProp = readProperties();
		if(flagProp.getProperty(UPDATE_INTERRUPT) != null) {
			String s = flagProp.getProperty(UPDATE_INTERRUPT);
			isInterrupt = s.equals("true") || s.endsWith("0") ? true : false;
		}
	}
	
	private final Properties readProperties() {
		Properties flagProp = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(FLAG_FILENAME);
			flagProp.load(fis);
		} catch (IOException e) {
			flagProp.clear();
			logger.info(e.getMessage(), e);
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {}
			}
			fis = null;
		}
		return flagProp;
	}
	
	public final boolean saveFlagProperties() {
		logger.debug("save flag properties");
		boolean isSaveDone = true;
		LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		// The LinkedHashMap writes its keys to the file in insertion order.
		properties.put(UPDATE_INTERRUPT, isInterrupt ? "0" : "1");
		BufferedWriter bw = null;
		try {
			// Overwrites the whole file. If ./conf does not exist, opening fails and the method
			// returns false.
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(FLAG_FILENAME), "utf-8"));
			bw.write("# " + new Date().toString());bw.newLine();
			for(String key : properties.keySet()) {
				String value = properties.get(key);
				bw.write(key + "=" + value); bw.newLine(); bw.flush();
			}
		} catch (IOException e) {
			isSaveDone = false;
			logger.warn(e.getMessage(), e);
		} finally {
			if(bw != null) {
				try {
					bw.close();
				} catch (Exception e) {}
			}
			bw = null;
		}
		return isSaveDone;
	}
	
	public final void deleteFlagProperties() {
		File flagFile = new File(FLAG_FILENAME);
		if(flagFile.exists()) {
			FileUtils fUtil = FileUtils.getInstance();
			fUtil.deleteFile(FLAG_FILENAME);
		}
	}
	
	public final boolean isInterrupt() {
		return isInterrupt;
	}
	
	private final void setInterrupt(boolean isInterrupt) {
		this.isInterrupt = isInterrupt;
	}
	
}
