/*
 * Installs generated font files. Each font whose configured install type is "eudc" is copied from
 * its generated output to its configured source path and registered through Register, and then
 * FontInstaller runs on the client work directory. The result is true only when every eudc target
 * was writable and the installer reported success. Reasons for unwritable targets collect in a
 * message buffer, which getMessage returns and then clears.
 */
package tw.org.seldeno.component.font;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

import tw.org.seldeno.component.Register;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileExt;
import tw.org.seldeno.util.FileUtils;

public class FontInstallProcessor {
    private static final Logger logger = Logger
            .getLogger(FontInstallProcessor.class);
    private AppConfig config = AppConfig.getInstance();
    private FileUtils fUtil = FileUtils.getInstance();
    private Register register = Register.getInstance();
    private FontInstaller installer = FontInstaller.getInstance();
    private StringBuffer message = new StringBuffer();

    public FontInstallProcessor() {
    }

    public boolean installFonts(Map<String, String> fontFileOutputs) {
        beforeInstall();
        boolean canWrite = installEudcFonts(fontFileOutputs);
        boolean isInstalled = installFonts();
        afterInstall();
        return canWrite && isInstalled;
    }

    private void beforeInstall() {
    }

    private boolean installEudcFonts(Map<String, String> fontFileOutputs) {
        boolean canWrite = true;
        for (String fontId : fontFileOutputs.keySet()) {
            // &= does not short-circuit, so every font is still processed after one fails.
            canWrite &= installEudcFont(fontFileOutputs, fontId);
        }
        return canWrite;
    }

    private boolean installEudcFont(Map<String, String> fontFileOutputs,
                                    String fontId) {
        boolean canWrite = true;
        Map<String, String> fontInstall = config.fontInstall;
        String type = fontInstall.get(fontId);
        if ("eudc".equals(type)) {
            File srcFile = new File(fontFileOutputs.get(fontId));
            // fontSrcPath must hold a path for every eudc font id in the map; otherwise new File
            // receives null and throws NullPointerException.
            File ttfFile = new File(config.fontSrcPath.get(fontId));
            canWrite = fUtil.canWrite(ttfFile);
            if (!canWrite) {
                message.append(fUtil.getMessage());
                logger.warn(fUtil.getMessage());
                // fall back to the TTF file name when the TTE file is not writable
                String filename = config.fontSrcPath.get(fontId);
                filename = filename.replaceAll(FileExt.TTE.getExtension(),
                        FileExt.TTF.getExtension());
                ttfFile = new File(filename);
            }
            // The copy goes ahead to the fallback file, but canWrite stays false, so installFonts
            // still returns false. A failed copy is only logged, and the registry entry is still
            // added.
            copyFile(srcFile, ttfFile);
            String path = getFilePath(ttfFile);
            register.addEudcRegistry(fontId, path);
        }
        return canWrite;
    }

    private void copyFile(File srcFile, File destFile) {
        boolean isCopy = fUtil.copyFile(srcFile, destFile);
        if (!isCopy) {
            logger.warn(fUtil.getMessage());
        }
    }

    private String getFilePath(File file) {
        String path = "";
        try {
            // Uses the absolute path when the canonical one cannot be resolved.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
            logger.warn("", e);
        }
        return path;
    }

    private boolean installFonts() {
        return installer.installFonts(fUtil, config.clientWorkDir);
    }

    private void afterInstall() {
    }

    public String getMessage() {
        String msg = message.toString();
        message.setLength(0);
        return msg;
    }
}
