/*
 * Edits glyphs in the fonts that FontPacker holds, then writes, stages and installs them.
 * updateFonts asks the packer which font ids cover a code point and, for each font, sets either
 * the outline taken from a Word or an empty glyph. saveFontFiles saves every font, copies each
 * output into the client work directory and passes the outputs to FontInstallProcessor, raising or
 * resetting the Flag depending on whether installation succeeded. Messages collect for getMessage,
 * which clears them.
 */
package tw.org.seldeno.component.font;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import tw.org.seldeno.ext.OLF;
import tw.org.seldeno.font.FontType;
import tw.org.seldeno.font.OlfFont;
import tw.org.seldeno.ttf.GlyphEmpty;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileUtils;
import tw.org.seldeno.util.Flag;
import tw.org.seldeno.word.Word;

public class FontPackProcessor {
    private static final Logger logger = Logger
            .getLogger(FontPackProcessor.class);

    private AppConfig config = AppConfig.getInstance();
    private FileUtils fUtil = FileUtils.getInstance();
    private FontPacker packer = FontPacker.getInstance();

    private StringBuffer message = new StringBuffer();

    public FontPackProcessor() {
    }

    /**
     * Update the corresponding fonts (cmd) for the corresponding unicode
     * from the word object.
     *
     * @param cmd  "add" or "remove"
     * @param code unicode, String version
     * @param word word object
     * @throws Exception if a font id matches no font type
     */
    public void updateFonts(String cmd, String code, Word word) throws Exception {
        List<String> fontIds = packer.getFontIds(code);
        for (String fontId : fontIds) {
            // A font id with an unknown prefix throws out of the loop, and later font ids for this
            // code are left unchanged.
            updateFont(cmd, fontId, code, word);
        }
    }

    private void updateFont(String cmd, String fontId, String code, Word word) throws Exception {
        // initFont runs before the command is checked, so it runs even for an unknown command.
        packer.initFont(fontId);

        if (cmd.equals("add")) {
            addOLF(fontId, code, word);
        } else if (cmd.equals("remove")) {
            removeOLF(fontId, code);
        } else {
            logger.warn("unknown cmd [" + cmd + "], skip operation");
        }
    }

    private void addOLF(String fontId, String code, Word word) throws Exception {
        FontType fontType = getFontType(fontId);
        OlfFont olfFont = word.getFont(fontType);
        if (olfFont != null) {
            OLF olf = olfFont.getOlf();
            packer.setGlyph(fontId, code, olf);
            logger.debug("新增碼位: " + code);
        } else {
            // A word with no outline for this font type leaves the glyph untouched and only logs a
            // warning.
            logger.warn("Could not found [" + fontType.getName()
                    + "] in " + word.getCns() + ".wdat");
        }
    }

    private FontType getFontType(String fontId) throws Exception {
        FontType type = FontType.CNS_SUNG;
        // Only the prefix matters: "sung..." maps to CNS_SUNG, "kai..." maps to CNS_KAI, and any
        // other id throws.
        if (fontId.startsWith("sung")) {
            type = FontType.CNS_SUNG;
        } else if (fontId.startsWith("kai")) {
            type = FontType.CNS_KAI;
        } else {
            throw new Exception("No FontType matches! fontId[" + fontId + "] ");
        }
        return type;
    }

    private void removeOLF(String fontId, String code) {
        OLF olf = new OLF();
        // Removal sets an OLF holding the shared empty glyph at the code point.
        olf.setGlyph(GlyphEmpty.getInstance());
        packer.setGlyph(fontId, code, olf);
        logger.debug("移除碼位: " + code);
    }

    public void saveFontFiles() throws Exception {
        Map<String, String> fontFileOutputs = packer.saveFontFiles();
        // The work-directory copies are made before installation, which looks for TTF files in
        // that same directory.
        copyBackFontFiles(fontFileOutputs);
        message.append(packer.getMessage());
        FontInstallProcessor processor = new FontInstallProcessor();
        boolean isInstalled = processor.installFonts(fontFileOutputs);
        if (!isInstalled) {
            // A failed install raises the Flag and adds a notice asking the user to restart so
            // that the new EUDC file applies.
            Flag.interrupt();
            message.append("更新已完成，請重新開機，套用新版造字檔。");
        } else {
            Flag.reset();
        }
        fontFileOutputs.clear();
    }

    private void copyBackFontFiles(Map<String, String> fontFileOutputs) {
        for (String fontId : fontFileOutputs.keySet()) {
            copyBackFontFile(fontFileOutputs, fontId);
        }
    }

    private void copyBackFontFile(Map<String, String> fontFileOutputs, String fontId) {
        File srcFile = new File(fontFileOutputs.get(fontId));
        File ttfFile = new File(config.fontSrcPath.get(fontId));
        String filename = ttfFile.getName();
        // The path is joined by plain string concatenation, so clientWorkDir must end with a
        // separator. The copy keeps the configured source file name.
        File workFile = new File(config.clientWorkDir + filename);
        copyFile(srcFile, workFile);
    }

    private void copyFile(File srcFile, File destFile) {
        boolean isCopy = fUtil.copyFile(srcFile, destFile);
        if (!isCopy) {
            logger.warn(fUtil.getMessage());
        }
    }

    public String getMessage() {
        String msg = message.toString();
        message.setLength(0);
        return msg;
    }
}
