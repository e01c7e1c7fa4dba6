/*
 * Defines the client's command-line flags and wraps commons-cli to parse arguments and print
 * usage. One instance, created on the first getInstance call, builds the option set once and
 * reuses it for every parse and help call.
 */
package tw.org.seldeno.main;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CommandLineHandler {
	
	public static final String OPTION_HELP = "help";
	public static final String OPTION_VERSION = "version";
	public static final String OPTION_RESET = "reset";
	public static final String OPTION_GUI = "gui";
	public static final String OPTION_UPDATE = "update";
	public static final String OPTION_DEBUG = "debug";

	
	private static CommandLineHandler instance = null;
	
	private Options options = new Options();
	
	/**
	 * printHelp shows the simple class name of FontClient as the usage name.
	 */
	private String cmdLineSyntax = FontClient.class.getSimpleName();
	
	private CommandLineHandler() {
		initOptions();
	}
	
	private void initOptions() {
		// Every option is a bare flag: the false argument means none takes a value, so text after
		// a flag stays an ordinary argument.
		options.addOption(OPTION_HELP, false, "print this message");
		options.addOption(OPTION_VERSION, false, "print the version information and exit");

		options.addOption(OPTION_RESET, false, "reset enviroment setting");
		options.addOption(OPTION_GUI, false, "run FontClient as system tray process");
		options.addOption(OPTION_UPDATE, false, "run update process in cmd");
		options.addOption(OPTION_DEBUG, false, "print debugging information");
	}
	
	public CommandLine parse(String[] args) throws ParseException {
		// A new parser is made per call, and an option not in the set makes parse throw
		// ParseException.
		CommandLineParser parser = new GnuParser();
	    CommandLine cmdLine = parser.parse( options, args);
	    return cmdLine;
	}
	
	public void printHelp() {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(cmdLineSyntax, options);		
	}
	
	public static final CommandLineHandler getInstance() {
		if (instance == null) {
			instance = new CommandLineHandler();
		}

	    return instance;
	}	
}
