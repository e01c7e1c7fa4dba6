/*
 * Wraps an InputMethodPacker and forwards every TablePacker call to it, and for IME ids that start
 * with "cmex" also applies the same stroke edits to a shared CmexImeDictionary. initImeTable for a
 * cmex id must come first: it loads the dictionary into dictTables under CMEX_NDIC and records its
 * .tfc output path in imeDictOutputs. The stroke methods then edit that cached dictionary.
 * saveTableFiles writes the packer tables, then the dictionary, and copies the dictionary back to
 * the client work and table directories.
 */
package tw.org.seldeno.component.ime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import tw.org.seldeno.ime.Ime;
import tw.org.seldeno.ime.dic.CmexImeDictionary;
import tw.org.seldeno.ime.handler.ImeDictionaryHandler;
import tw.org.seldeno.ime.handler.ImeTableHandler;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileExt;
import tw.org.seldeno.util.FileUtils;
import tw.org.seldeno.util.Util;

public class InputMethodPackerProxy implements TablePacker {
    private final static Logger logger = Logger
            .getLogger(InputMethodPackerProxy.class);
    
    /**
     * Single key for the one dictionary that all cmex IMEs share; used both for dictTables and for
     * the config.imTblPath lookup.
     */
    private static final String CMEX_NDIC = "cmex_ndic";
    /**
     * Prefix test: any imId beginning with this string also triggers the dictionary work.
     */
    public static final String CMEX = "cmex";
    
    private InputMethodPacker packer = new InputMethodPacker();
    private AppConfig config = AppConfig.getInstance();
    private FileUtils fUtil = FileUtils.getInstance();
    
    /**
     * Loaded dictionaries by key; an entry lasts from the first load until saveImeDictionary
     * removes it.
     */
    private Map<String, CmexImeDictionary> dictTables = new HashMap<String, CmexImeDictionary>();
    /**
     * Target .tfc path per dictionary key; save and copy-back iterate over these keys.
     */
    private Map<String, String> imeDictOutputs = new HashMap<String, String>();
    
    public InputMethodPackerProxy() {
        super();
    }
    
    /* (non-Javadoc)
     * @see tw.org.seldeno.component.ime.TablePacker#initImeTable(java.lang.String)
     */
    public void initImeTable(String imId) throws Exception {
        // The packer is always initialised first, so a failed dictionary load still leaves the
        // packer table set up before the exception is thrown.
        packer.initImeTable(imId);
        if (imId.startsWith(CMEX)) {
            CmexImeDictionary dict = loadImeTable(CMEX_NDIC);
            // check
            if (dict != null) {
                setCurrentIme(imId, dict);
            } else {
                logger.warn("fail to init CmexImeDictionary!");
                throw new Exception("初始化字典檔失敗");
            }
        }
    }

    /**
     * Looks up the display name for imId in config.ims and sets it as the handler's current IME,
     * so later stroke edits on the shared dictionary apply to that IME.
     */
    private void setCurrentIme(String imId, CmexImeDictionary dict) {
        String imeName = config.ims.get(imId);
        Ime ime = Ime.parse(imeName);
        ImeDictionaryHandler handler = dict.getHandler();
        handler.setCurrentIme(ime);
    }
    
    /**
     * Returns the cached dictionary if present, otherwise loads it once; a second cmex
     * initImeTable reuses the same object.
     */
    private CmexImeDictionary loadImeTable(String imId) throws Exception {
        CmexImeDictionary dict = null;        
        // 依 imId 載入檔案
        boolean isTableLoaded = dictTables.containsKey(imId);
        if (!isTableLoaded) {
            loadTableFile(imId);
        }
        dict = dictTables.get(imId);
        return dict;
    }

    /**
     * Builds the read-only source path from clientTblDir and the configured relative path, and the
     * working copy as the same file name inside clientWorkDir.
     */
    private void loadTableFile(String imId) throws Exception {
        // 從 Client Work 載入
        File dictFile = new File(config.clientTblDir, config.imTblPath.get(imId));
        String filename = dictFile.getName();
        File workFile = new File(config.clientWorkDir, filename);
        // 來源 dict 檔存在, Work 檔存在
        boolean isExist = workFile.exists();
        // The work file is only copied from the source when it is missing, so existing edits in
        // the work directory take precedence over the table directory.
        if (!isExist) {
            isExist = fUtil.copyFile(dictFile, workFile);
        }
        
        // 產生 *.tfc 檔名
        String workName = filename.replaceAll("\\.dic", FileExt.TFC
                .getExtension());
        // The .tfc path is clientWorkDir joined directly to the renamed file name, e.g. a source
        // "x.dic" gives "x" plus the TFC extension; replaceAll uses a regex, so every ".dic" in
        // the name is replaced.
        File fcFile = new File(config.clientWorkDir + workName);
        
        CmexImeDictionary dict = initImeDictionary();
        
        // If neither a work file nor a successful copy exists, an empty dictionary gets default
        // headers instead of file contents, and the output path is recorded either way.
        if (isExist) {
            loadImeDictionary(dict, workFile);
        } else {
            dict.getHandler().setupHeader(initHeaders());
        }
        dictTables.put(imId, dict);
        imeDictOutputs.put(imId, fcFile.getAbsolutePath());
    }
    
    private CmexImeDictionary initImeDictionary() {
        CmexImeDictionary dict = new CmexImeDictionary();
        return dict;
    }

    /**
     * Header per cmex IME name: keyboard keys, a tab, then the symbols those keys produce in the
     * same order; LinkedHashMap keeps the phonetic, changjie, TCC insertion order.
     */
    private LinkedHashMap<String, String> initHeaders() {
        LinkedHashMap<String, String> headers = 
                new LinkedHashMap<String, String>();
        String name = Ime.CMEX_PHONETIC.getName();
        String strokes = "1qaz2wsx3edc4rfv5tgb6yhn7ujm8ik,9ol.0p;/-\t" +
                "ㄅㄆㄇㄈㄉㄊㄋㄌˇㄍㄎㄏˋㄐㄑㄒㄓㄔㄕㄖˊㄗㄘㄙ˙ㄧㄨㄩㄚㄛㄜㄝㄞㄟㄠㄡㄢㄣㄤㄥㄦ";
        headers.put(name, strokes);

        name = Ime.CMEX_CHANGJIE.getName();
        strokes = "abcdefghijklmnopqrstuvwxyz\t日月金木水火土竹戈十大中一弓人心手口尸廿山女田難卜重";
        headers.put(name, strokes);
        
        name = Ime.CMEX_TCC.getName();
        strokes = "0123456789\t０１２３４５６７８９";        
        headers.put(name, strokes);
        return headers;
    }

    /**
     * @param aDict
     * @param aDictFile
     * @throws Exception
     */
    private void loadImeDictionary(CmexImeDictionary aDict, File aDictFile)
            throws Exception {
        FileInputStream fin = new FileInputStream(aDictFile);
        ImeDictionaryHandler handler = aDict.getHandler();
        // The stream is closed in finally, so it is released even when the handler fails to parse
        // the file.
        try {
            handler.loadImeTable(fin);
        } finally {
            fin.close();
        }
    }

    /* (non-Javadoc)
     * @see tw.org.seldeno.component.ime.TablePacker#resetStroke(java.lang.String, java.lang.String)
     */
    public void resetStroke(String imId, String code) throws Exception {
        packer.resetStroke(imId, code);
        // The packer edit happens for every id; the dictionary edit is added only for cmex ids and
        // uses the code converted from UCS form to a word.
        if (imId.startsWith(CMEX)) {
            resetStroke(code);
            logger.debug("resetDictStroke: " + code +
                    ", Key [" + imId + "]");
        }
    }

    /**
     * @param ucs
     * @throws Exception
     */
    private void resetStroke(String ucs) throws Exception {
        // Relies on initImeTable having been called for a cmex id; otherwise no CMEX_NDIC entry
        // exists.
        CmexImeDictionary dict = dictTables.get(CMEX_NDIC);
        ImeDictionaryHandler handler = dict.getHandler(); 
        String word = Util.convertUcsToWord(ucs);
        handler.resetStroke(word);        
    }

    /* (non-Javadoc)
     * @see tw.org.seldeno.component.ime.TablePacker#addStroke(java.lang.String, java.lang.String, java.lang.String)
     */
    public void addStroke(String imId, String code, String stroke)
            throws Exception {
        packer.addStroke(imId, code, stroke);
        if (imId.startsWith(CMEX)) {
            addStroke(code, stroke);
            logger.debug("addDictStroke: " + code + " " + stroke
                    + ", Key [" + imId + "]");
        }
    }

    /**
     * @param ucs
     * @param stroke
     * @throws Exception
     */
    private void addStroke(String ucs, String stroke) throws Exception {
        CmexImeDictionary dict = dictTables.get(CMEX_NDIC);
        ImeDictionaryHandler handler = dict.getHandler(); 
        String word = Util.convertUcsToWord(ucs);
        handler.addStroke(word, stroke);        
    }

    /* (non-Javadoc)
     * @see tw.org.seldeno.component.ime.TablePacker#removeStroke(java.lang.String, java.lang.String, java.lang.String)
     */
    @Deprecated
    public void removeStroke(String imId, String code, String stroke)
            throws Exception {
        packer.removeStroke(imId, code, stroke);
        if (imId.startsWith(CMEX)) {
            removeStroke(code, stroke);
            logger.debug("addDictStroke: " + code + " " + stroke
                    + ", Key [" + imId + "]");
        }
    }

    /**
     * @param ucs
     * @param stroke
     * @throws Exception
     */
    @Deprecated
    private void removeStroke(String ucs, String stroke) throws Exception {
        CmexImeDictionary dict = dictTables.get(CMEX_NDIC);
        ImeDictionaryHandler handler = dict.getHandler(); 
        String word = Util.convertUcsToWord(ucs);
        handler.deleteStroke(word, stroke);                
    }

    /* (non-Javadoc)
     * @see tw.org.seldeno.component.ime.TablePacker#updateStroke(java.lang.String, java.lang.String, java.lang.String)
     */
    @Deprecated
    public void updateStroke(String imId, String code, String stroke)
            throws Exception {
        // Unlike add and reset, this delegating call logs nothing.
        packer.updateStroke(imId, code, stroke);     
        if (imId.startsWith(CMEX)) {
            updateStroke(code, stroke);
        }
    }

    /**
     * @param ucs
     * @param stroke
     * @throws Exception
     */
    @Deprecated
    private void updateStroke(String ucs, String stroke) throws Exception {
        CmexImeDictionary dict = dictTables.get(CMEX_NDIC);
        ImeDictionaryHandler handler = dict.getHandler(); 
        String word = Util.convertUcsToWord(ucs);
        // Replace is done as reset followed by add, so the word ends with exactly the given stroke
        // for the current IME.
        handler.resetStroke(word);
        handler.addStroke(word, stroke);
    }

    /* (non-Javadoc)
     * @see tw.org.seldeno.component.ime.TablePacker#saveTableFiles()
     */
    public Map<String, String> saveTableFiles() throws Exception {
        // The returned map holds only the packer's outputs; dictionary .tfc paths are written and
        // copied but not reported.
        Map<String, String> imeTblOutputs = packer.saveTableFiles();
        
        saveImeDictionaries();
        copyBackImeDictionaries();
        
        return imeTblOutputs;
    }

    private void saveImeDictionaries() throws Exception {
        for (String imId : imeDictOutputs.keySet()) {
            saveImeDictionary(imId);
        }
    }

    private void saveImeDictionary(String imId) throws Exception {
        // The dictionary is removed from the cache as it is saved, so the next initImeTable
        // reloads it from the copied-back file.
        CmexImeDictionary dict = dictTables.remove(imId);
        String path = imeDictOutputs.get(imId);
        File file = new File(path);
        ImeTableHandler handler = dict.getHandler();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            handler.saveToStream(fos);
        } finally {
            fos.close();
        }
        logger.debug("saveCmexImeDictionary: " + path);
    }
    
    private void copyBackImeDictionaries() {
        for (String imId : imeDictOutputs.keySet()) {
            copyBackImeDictionary(imId);
        }        
    }

    /**
     * The .tfc output overwrites both the work file and the table-directory source, so the next
     * load from either place sees the saved edits.
     */
    private void copyBackImeDictionary(String imId) {
        File srcFile = new File(imeDictOutputs.get(imId));
        
        // copy to client/work
        File dictFile = new File(config.clientTblDir, config.imTblPath.get(imId));
        String filename = dictFile.getName();
        File workFile = new File(config.clientWorkDir, filename);
        
        copyFile(srcFile, workFile);
        
        // replace RO dict
        copyFile(srcFile, dictFile);
        
        // Clears every recorded output path, so a later save writes only dictionaries loaded again
        // after this point.
        imeDictOutputs.clear();
    }

    /**
     * A failed copy is only logged with the utility's message; no exception reaches
     * saveTableFiles.
     */
    private void copyFile(File srcFile, File destFile) {
        boolean isCopy = fUtil.copyFile(srcFile, destFile);
        if (!isCopy) {
            logger.warn(fUtil.getMessage());
        }
    }
}
