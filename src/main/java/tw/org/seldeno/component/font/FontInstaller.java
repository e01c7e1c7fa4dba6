/*
 * Runs an external font-install program from a path relative to the process working directory, but
 * only when the given directory holds files with the TTF extension. Success means only that the
 * process started, since it is not waited for. A directory without such files returns true without
 * running anything.
 */
package tw.org.seldeno.component.font;

import java.io.File;

import org.apache.log4j.Logger;

import tw.org.seldeno.util.FileExt;
import tw.org.seldeno.util.FileUtils;

public class FontInstaller {

    public static final String INSFONTS_EXE = "./work/insfonts.exe";
    private static final Logger logger = Logger
            .getLogger(FontInstaller.class);
    private static FontInstaller instance = null;

    private FontInstaller() {
    }

    public final static synchronized FontInstaller getInstance() {
        if (instance == null) {
            instance = new FontInstaller();
        }
        return instance;
    }

    public final synchronized boolean installFonts(FileUtils fUtil, String dir) {
        // 檢查目錄下有沒有TTF檔
        File[] files = fUtil.getFiles(dir, FileExt.TTF.getExtension());
        if (files.length != 0) {
            return install();
        }
        return true;
    }

    private final synchronized boolean install() {
        ProcessBuilder builder = new ProcessBuilder();
        builder.command(INSFONTS_EXE);
        try {
            builder.start();
            logger.info("call [insfonts.exe]");
        } catch (Exception e) {
            logger.warn("fail calling [insfonts.exe]");
            e.printStackTrace();
            // Any failure to start the program, including a missing executable, returns false.
            return false;
        }
        return true;
    }

}
