/*
 * Starts the client: configures log4j from a file, parses the arguments and runs at most one mode,
 * chosen by a fixed priority among version, reset, tray GUI and a one-shot update. Help is printed
 * for no arguments, the help flag, a parse failure or no recognised mode flag.
 */
package tw.org.seldeno.main;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import tw.org.seldeno.manager.Manager;
import tw.org.seldeno.task.TaskHandler;
import tw.org.seldeno.ui.MainFrame;
import tw.org.seldeno.ui.listener.ResetConfigActionListener;
import tw.org.seldeno.util.AppConfig;

/**
 * FontClient 應用程式入口
 * 
 *
 */
public class FontClient {
	
	private static final Logger logger = Logger.getLogger(FontClient.class);
	
	private static FontClient instance = null;
	
	/**
	 * 私有建構子, 保持具有singleton特性.
	 */
	private FontClient() {}
	
	/**
	 * Font Client main 程序.
	 * 
	 * @param args 由命令提示字元所傳遞的命令參數
	 */
	public static void main( String[] args ) {
		// The path is relative to the process working directory, and the configuration is applied
		// before any logging in main.
		DOMConfigurator.configure("./conf/log4j.xml");
		logger.info("load log4j config: ./conf/log4j.xml");
			
		FontClient client = FontClient.getInstance();
		client.parseArguments(args);
    }
	
	/**
	 * 取得FontClient的singleton object
	 * @return FontClient公開之物件
	 */
	public static FontClient getInstance() {
		if (instance == null) {
			instance = new FontClient();
		}

	    return instance;
	}
	
	/**
	 * 解析命令參數.
	 * 
	 * @param args 由命令提示字元所傳遞的命令參數
	 */
	private void parseArguments(String[] args) {
		try {
			tryParseArguments(args);
		} catch (ParseException e) {
	      // A parse failure, such as an unknown flag, prints usage and the reason on standard
	      // error instead of stopping with a trace.
	      CommandLineHandler handler = CommandLineHandler.getInstance();
		  handler.printHelp();
		  logger.debug("Parsing failed.  Reason: " + e.getMessage());
		  System.err.println("Parsing failed.  Reason: " + e.getMessage());
	    } catch (Exception e) {
	    	// Any other failure from the chosen command is logged as a warning and printed, and
	    	// main then returns normally.
	    	logger.warn(e.getMessage(), e);
	    	e.printStackTrace();
	    }
	}
	
	private void tryParseArguments(String[] args) throws ParseException {
		CommandLineHandler handler = CommandLineHandler.getInstance();
		CommandLine cmdLine = handler.parse(args);
	    // Help wins over everything: with the help flag present, other flags such as update are
	    // ignored.
	    if ( args.length == 0 || cmdLine.hasOption( CommandLineHandler.OPTION_HELP ) ) {
	      handler.printHelp();
	    } else {
	    	// This runs before the command, so DEBUG on the root logger covers all logging the
	    	// command does.
	    	enableDebugMode( cmdLine );
	    	runCommand(cmdLine);
	    }
	}
	
	private void enableDebugMode(CommandLine line) {
		if ( line.hasOption(CommandLineHandler.OPTION_DEBUG) ) {
	    	Logger root = Logger.getRootLogger();
	    	root.setLevel(Level.DEBUG);
	    	logger.debug("debug log Enabled");
	    }
	}
	
	private void runCommand(CommandLine cmdLine) {
		// Only the first matching flag runs, in this order; passing both update and version only
		// prints the version.
		if ( cmdLine.hasOption( CommandLineHandler.OPTION_VERSION ) ) { 
			showVersion();
		} else if ( cmdLine.hasOption( CommandLineHandler.OPTION_RESET ) ) {
			resetEnvironment();
		} else if ( cmdLine.hasOption( CommandLineHandler.OPTION_GUI ) ) {
				runWithUserInterface();
		} else if ( cmdLine.hasOption( CommandLineHandler.OPTION_UPDATE ) ) {
			runUpdate();
		} else {
	         CommandLineHandler handler = CommandLineHandler.getInstance();
			 handler.printHelp();
		}
	}
	
	/**
	 * 將版本資料輸出到命令列
	 */
	private final void showVersion() {
		double number = AppConfig.getVersionNumber();
		String fixed = AppConfig.getVersionFixed();
		// For example, number 1.5 with suffix "b" prints "version: 1.5b".
		String version = String.format("version: %s%s", number, fixed);
	    System.out.println(version);		
	}
	
	/**
	 * 重置原始設定
	 */
	private final static void resetEnvironment() {
		logger.debug("Reset Environment");
		ResetConfigActionListener.resetConfig();	
	}
	
	/**
	 * 運行FontClient------系統工具列常駐模式
	 */
	private final void runWithUserInterface() {
		logger.debug("Start GUI");

		Manager manager = Manager.getInstance();
		manager.initWorkEnvironment();

		MainFrame.getInstance();
		
		// The frame is built before the periodic and startup update tasks are triggered.
		TaskHandler.triggerPeriodUpdateTask();
		TaskHandler.triggerStartupUpdateTask();
	}
	
	/**
	 * 運行系統更新-------系統工具列未執行之特例狀況
	 */
	private final void runUpdate() {
		logger.debug("Execute Update");

		Manager manager = Manager.getInstance();
		manager.initWorkEnvironment();
		// Runs the update in this thread and prints the messages it gathered, which drains the
		// manager's buffer.
		manager.updateProcess();
		System.out.println(manager.getMessage());
	}
}
