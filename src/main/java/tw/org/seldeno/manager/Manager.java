/*
 * A single manager prepares the work environment and drives an update run, turning the results
 * into text for the user interface. updateProcess asks UpdateProcessor for pending build numbers,
 * hands them back for download and import, and moves its messages into this buffer. getMessage
 * then returns and clears that text. The success flag is reset at the start of each run, and
 * FontClient calls initWorkEnvironment before updateProcess.
 */
package tw.org.seldeno.manager;

import java.io.FileNotFoundException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.org.seldeno.component.font.FontInstaller;
import tw.org.seldeno.component.wdat.UpdateProcessor;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileUtils;
import tw.org.seldeno.util.PropertyNotFoundException;

/**
 * 管理員類別, 初始化環境, 造字更新流程管控
 */
public class Manager {
		
	private static final Logger logger = Logger.getLogger(Manager.class);
	
	private static Manager instance = null;
	
	/**
	 * 應用程式組態設定
	 */
	private AppConfig config = null;
	
	/**
	 * 造字更新處理器
	 */
	private UpdateProcessor updateProcessor = null;
	
	/**
	 * 字型安裝器
	 */
	private FontInstaller fontInstaller = null;
		
	/**
	 * 檔案工具集
	 */
	private FileUtils fUtil = null;
	
	/**
	 * 造字管理員訊息暫存器
	 */
	private StringBuffer message = null;
	
	private boolean isUpdateSuccess = false;
	
	/**
	 * 造字管理員, 初始化環境, 造字更新流程管控.
	 */
	private Manager() {
		loadConfig();
		updateProcessor = new UpdateProcessor();
		fontInstaller = FontInstaller.getInstance();
		fUtil = FileUtils.getInstance();
		message = new StringBuffer();
	}
	
	/**
	 * Errors are logged, not thrown, so the manager is still built when the properties cannot be
	 * loaded.
	 */
	private void loadConfig() {
		try {
			config = AppConfig.getInstance();
			config.loadProperties();
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
		} catch (PropertyNotFoundException e) {
			logger.error(e.getMessage(), e);
		}		
	}
	
	/**
	 * 造字管理員, 初始化環境, 造字更新流程管控.
	 * 
	 * @return Manager
	 */
	public static Manager getInstance() {
		if ( instance == null ) {
			instance = new Manager();
		}
		
		return instance;
	}
	
	/**
	 * 初始化環境.
	 */
	public void initWorkEnvironment() {
		// Directories are created before fonts are installed from the work directory.
		createDirectories();
		installFonts();
	}
	
	/**
	 * 建立相關目錄
	 */
	private void createDirectories() {
		fUtil.createDirs(config.clientEudcDir);
		fUtil.createDirs(config.clientTblDir);
		fUtil.createDirs(config.clientTempDir);
	}
	
	/**
	 * 安裝相關之字型
	 */
	private void installFonts() {
		fontInstaller.installFonts(fUtil, config.clientWorkDir);
	}
	
	/**
	 * 取得並清除訊息暫存器內容.
	 * 此物件用來代表UI顯示之訊息.
	 * @return UI顯示之訊息.
	 */
	public String getMessage() {
		String log = message.toString();
		message.setLength(0);
		return log;
	}
	
	/**
	 * 管理員造字更新流程管控初始化 
	 */
	public void resetUpdateState() {
		isUpdateSuccess = false;
	}
	
	/**
	 * 取得造字更新狀態
	 * @return 即時更新狀態
	 */
	public boolean isUpdateSuccess() {
		return isUpdateSuccess;
	}
	
	/**
	 * 造字管理員更新造字流程
	 */
	public void updateProcess() {
		resetUpdateState();
		try {
			updateBuilds();
		} catch (Exception e) {
			// Only failures from fetching build numbers arrive here, since
			// UpdateProcessor.updateBuilds records its own errors in its messages.
			message.append(e.getMessage());
			return;
		}
	}
	
	private void updateBuilds() throws Exception {
		Vector<Integer> builds = updateProcessor.fetchBuildNumbers();
		if ( builds.size() == 0 ) {
			message.append("目前沒有造字需要更新\n");
			// The flag turns true only on this path; the branch that applies builds leaves it
			// false.
			isUpdateSuccess = true;
		} else {
			updateProcessor.updateBuilds(builds);
			// Drains the processor's buffer, so the same text is not reported twice.
			String log = updateProcessor.getMessage();
			message.append(log);
		}
	}
	
}
