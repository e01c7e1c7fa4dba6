/*
 * Downloads each pending build, unzips it into the temporary directory, and applies every word it
 * lists to the font and input-method processors. It then saves their files and the new build
 * number in the configuration. Each subdirectory of the unpacked build holds a header.list whose
 * lines name serialized Word files to read. currentBuildNumber is set before each download and
 * read when the configuration is saved. Progress and error text build up in one buffer across
 * builds until getMessage drains it.
 */
package tw.org.seldeno.component.wdat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import tw.org.seldeno.component.download.DownloadProcessor;
import tw.org.seldeno.component.font.FontPackProcessor;
import tw.org.seldeno.component.ime.InputMethodPackProcessor;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileUtils;
import tw.org.seldeno.util.PropertyNotFoundException;
import tw.org.seldeno.word.Word;

/**
 * 負責分析及更新套件檔的內容至字集架構
 *
 */
public class UpdateProcessor {
	
	/**
	 * log4j class logger
	 */
	private static final Logger logger = Logger.getLogger(UpdateProcessor.class);
	
	/**
	 * 造字資料檔 (Word) 內可出現之類別
	 */
	private static final Pattern WORD_CLASSES = Pattern.compile("tw\\.org\\.seldeno\\..*|java\\.lang\\.Enum|java\\.util\\.(ArrayList|EnumMap)|\\[B");
	
	/**
	 * 應用程式組態設定
	 */
	private AppConfig config;
	
	/**
	 * 檔案工具集
	 */
	private FileUtils fileUtils;	
	
	/**
	 * 套件下載器
	 */
	private DownloadProcessor dlProcessor;
	
	/**
	 * 字型檔處理器
	 */
	private FontPackProcessor fpProcessor;
	
	/**
	 * 輸入法表處理器
	 */
	private InputMethodPackProcessor impProcessor;
	
	/**
	 * 儲存當前之處理中造字套件編號
	 */
	private int currentBuildNumber = 0;

	/**
	 * 更新處理器訊息暫存器
	 */
	private StringBuffer message;
	
	/**
	 * Configuration load failures are only printed, so construction continues either way.
	 */
	public UpdateProcessor() {
		loadConfig();
		fileUtils = FileUtils.getInstance();
		dlProcessor = new DownloadProcessor();
		fpProcessor = new FontPackProcessor();
		impProcessor = new InputMethodPackProcessor();
		message = new StringBuffer();
	}
	
	private void loadConfig() {
		try {
			config = AppConfig.getInstance();
			config.loadProperties();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (PropertyNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 取得待更新之套件編號
	 * @return 套件編號
	 * @throws Exception
	 */
	public Vector<Integer> fetchBuildNumbers() throws Exception {
		Vector<Integer> buildNumbers = dlProcessor.fetchBuildNumbers();		
		return buildNumbers;
	}
	
	/**
	 * 造字檔更新程序
	 * @param buildNumbers 要更新的套件編號
	 */
	public void updateBuilds(Vector<Integer> buildNumbers) {
		try {
			tryUpdateBuilds(buildNumbers);
		} catch (Exception e) {
			// A failure ends the whole loop. For builds 5, 6, 7 failing at 6, build 5 stays saved
			// with version "5", build 7 is never tried, and the error text is added to the
			// messages.
			logger.error(e.getMessage(), e);
			message.append(e.getMessage());
		}
	}
	
	private void tryUpdateBuilds(Vector<Integer> buildNumbers) throws Exception {
		for ( int buildNumber : buildNumbers ) {
			tryUpdateBuild(buildNumber);
		}
	}
	
	private void tryUpdateBuild(int buildNumber) throws Exception {
		cacheBuildNumber(buildNumber);
		byte[] data = dlProcessor.downloadBuild(currentBuildNumber);
		// An empty download counts as a failure and stops the remaining builds.
		if ( data.length > 0 ) {
			importBuild( data );
			// Saving comes after the whole import, so the stored version only advances once the
			// fonts and tables for this build are written.
			saveBuild();
			message.append("取得套件["+buildNumber+"]\n");
			message.append(fpProcessor.getMessage());
			message.append(impProcessor.getMessage());			
		} else {
			throw new Exception("download fail");
		}
		
	}
	
	private void cacheBuildNumber(int buildNumber) {
		currentBuildNumber = buildNumber;
	}	
	
	private void importBuild(byte[] data) throws Exception {
		// 清理工作目錄與暫存目錄
		fileUtils.deleteFCs(config.clientWorkDir);
		fileUtils.deleteDirs(config.clientTempDir, false);	
		// Unpacking into the just-emptied temp directory means only this build's directories are
		// walked next.
		fileUtils.unzipFile(data, config.clientTempDir);
		File[] wdatDirs = getDirectories();
		importWdats(wdatDirs);
	}

	private File[] getDirectories() {
		File tempDir = new File( config.clientTempDir );
		FileFilter filter = fileUtils.createDirectoryFilter();
		File[] directories = tempDir.listFiles(filter);
		return directories;
	}

	private void importWdats(File[] directories) throws Exception {
		for ( File dir : directories ) {
			importWdats(dir);
		}
	}

	protected void importWdats(File dir) throws Exception {
		// A directory without header.list raises FileNotFoundException, which ends the current
		// build.
		File header = new File(dir, "header.list");
		FileInputStream fin = new FileInputStream(header);
		InputStreamReader inReader= new InputStreamReader(fin);
		BufferedReader reader = new BufferedReader(inReader);
		try {
			for( String line = reader.readLine(); line != null; line=reader.readLine()) {
				importWord(dir, line);
			}
		} finally {
			reader.close();
		}
	}
	
	private void importWord(File dir, String line) throws Exception {
		// Each line is tab-separated into command, code and the base name of the .wdat file. Extra
		// fields are ignored, and fewer than three make the indexing below throw
		// ArrayIndexOutOfBoundsException.
		String[] parameters = line.split("\t");
		String cmd = parameters[0];
		String code = parameters[1];
		String cns = parameters[2];
		
		File wdat = new File(dir, cns+".wdat");
		FileInputStream fis = new FileInputStream(wdat);
		Word word;
		try {
			ObjectInputStream ois = new ObjectInputStream(fis) {
				// 只還原造字資料所用的類別
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Any class not under tw.org.seldeno and not Enum, ArrayList, EnumMap or byte
					// array ("[B") is rejected before loading. For example, java.util.HashMap
					// throws InvalidClassException and ends the import.
					if (!WORD_CLASSES.matcher(desc.getName()).matches()) {
						throw new InvalidClassException(desc.getName(), "not a class of word data");
					}
					return super.resolveClass(desc);
				}
			};
			word = (Word)ois.readObject();
		} finally {
			fis.close();
		}
		
		// The same command, code and word go to both processors for every line, fonts first.
		fpProcessor.updateFonts(cmd, code, word);
		impProcessor.updateInputMethods(cmd, code, word);
	}	
	
	private void saveBuild() throws Exception {
		fpProcessor.saveFontFiles();
		impProcessor.saveImTables();
		saveConfig();
	}
	
	private void saveConfig() {
		// Build number 42 is stored as "42".
		config.buildVersion = String.format("%s", currentBuildNumber);
		config.saveUserProperties();
		logger.debug("save config.buildVersion = " + currentBuildNumber);
	}
	
	/**
	 * 取得並清除訊息暫存器資料
	 * @return 暫存之訊息
	 */
	public String getMessage() {
		String log = message.toString();
		// Clearing after reading makes each call return only the text added since the previous
		// call.
		message.setLength(0);
		return log;
	}
}
