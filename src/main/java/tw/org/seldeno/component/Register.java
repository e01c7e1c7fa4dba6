/*
 * Writes and removes EUDC font and input-method values under HKEY_CURRENT_USER through Regor,
 * taking key paths and value specs from AppConfig maps keyed by id. Each public add or remove
 * walks the same chain: look up the key path, open the key (creating it when adding), look up the
 * value specs, apply each "name[@]value" spec, then close the key. Registry errors are logged and
 * swallowed at each level, so callers never see them. Removal restores default file names for some
 * values instead of deleting them. One shared instance is handed out through getInstance.
 */
package tw.org.seldeno.component;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.FileUtils;

/**
 * EUDC
 * Register
 * Add / Remove EUDC Font and Input Method entries in Registry
 */
public class Register 
{
	private static final Logger logger = Logger.getLogger(Register.class);
	
	/**
	 * Null sentinel that marks "no key" across the open, create and close helpers.
	 */
	private static final Key NULL_KEY = null;
	private static final String REG_DIC_VER = "96";
	private static final String REG_EUDC_FONT = "SystemDefaultEUDCFont";
	private static final String EUDC_TTE = "EUDC.TTE";
	private static final String REG_FILENAME = "EUDC Filename";
	
	private static Register _instance = null;
	
	private AppConfig config = AppConfig.getInstance();
	/**
	 * Stays null when the Regor constructor throws, since that error is only logged.
	 */
	private Regor registry;

	
	private Register()
	{
		this.createRegistry();		
	}

	
	private void createRegistry() {
		try {
			this.registry = new Regor();
		}catch(RegistryErrorException e){
			logger.error("", e);
		}
	}

	
	public static Register getInstance(){
		if (_instance == null )
			_instance = new Register();
		return _instance;
	}

	
	/**
	 * Unknown ids are only logged; nothing is written for them.
	 */
	public void addEudcRegistry(String eudcID, String path) {
		logDebugMsg("addEudcReg(%s)", eudcID);
		
		String key = config.eudcRegKey.get(eudcID);
		if (key != null) {
			addEudcRegistry(eudcID, key, path);
		} else {
			// key is always null on this branch, so the message prints "null" for it.
			logDebugMsg("eudcRegKey [%s] not found. ID: [%s]",key, eudcID);
		}
	}

	
	private void addEudcRegistry(String eudcID, String key, String path) {
		// 1.open reg or create key, if not exist
		Key regKey = openAndCreateKey(Regor.HKEY_CURRENT_USER, key);
		// The key is closed only when it was obtained, after all values are written.
		if (regKey != NULL_KEY) {
			// 2.add all eudc entry
			addEudcRegistry(eudcID, regKey, path);
			// 3.close open reg or create key
			closeKey(regKey);
		}else {
			logDebugMsg("couldn't get key, skip add eudc registry. ID[%s]",eudcID);
		}
	}

	
	/**
	 * open or create key
	 * @param key
	 * @param subKey
	 * @return
	 */
	private Key openAndCreateKey(Key key, String subKey) {
		Key regKey = NULL_KEY;
		try {
			regKey  = tryOpenAndCreateKey(key, subKey);
		}catch(RegistryErrorException e){
			regKey = NULL_KEY;
			String msg = String.format("open and create registry key error: key[%s]", subKey);
			logger.error(msg,e);
		}
		return regKey;
	}

	
	/**
	 * Opens first and creates the key only when openKey yields null.
	 */
	private Key tryOpenAndCreateKey(Key key, String subKey)
			throws RegistryErrorException {
		Key regKey = registry.openKey(key, subKey);
		if (regKey==NULL_KEY){
			regKey = registry.createKey(key, subKey);
		}
		return regKey;
	}

	
	private void addEudcRegistry(String eudcID, Key regKey, String path) {
		String[] values = config.eudcRegValues.get(eudcID);
		if (values != null) {
			addEudcRegistry(eudcID, regKey, values,path);
		}
	}

	
	/**
	 * An exception on any value stops the remaining values for this id; the ones already saved
	 * stay written.
	 */
	private void addEudcRegistry(String eudcID, Key regKey, String[] values,String path) {
		try {
			tryAddEudcRegistry(eudcID, regKey, values,path);
		}catch(RegistryErrorException e){
			regKey = NULL_KEY;
			String msg = String.format("couldn't add reg: ID[%s]", eudcID);
			logger.error(msg, e);
		}		
	}

	
	private void tryAddEudcRegistry(String eudcID, Key regKey, String[] values, String path) throws RegistryErrorException {
		for (String value : values) {
			// [valuename][@][valuevalue]		
			String[] tokens = value.split("\\[@\\]");
			
			// Only the name before "[@]" is used here; every named value gets the same path, e.g.
			// "SystemDefaultEUDCFont[@]x" saves path under SystemDefaultEUDCFont.
			String valueName = tokens[0];
			
			// Add [ValueName @ Path] to Registry
			registry.saveValue(regKey, valueName, path);
			logDebugMsg("ID[%s] add reg: %s",eudcID, path);	
		}
	}


	/**
	 * The canonical form resolves "." and ".." segments; when that fails, the absolute path is
	 * used instead.
	 */
	private String getFilePath(File file){
		String path = "";
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getAbsolutePath();
			logger.warn("", e);
		}
		return path;
	}
	
	
	private void closeKey(Key regKey) {
		try {
			tryCloseKey(regKey);
		} catch (RegistryErrorException e) {
			e.printStackTrace();
		}
	}

	
	private void tryCloseKey(Key regKey) throws RegistryErrorException {
    	if (regKey != NULL_KEY) {
    		registry.closeKey(regKey);
    	}
	}
	

	/**
	 * Runs removeEudcRegistry for every id that has a key path in eudcRegKey.
	 */
	public void resetEudcRegistry(){
		// 抓出現有登錄值
		Map<String, String> keys = config.eudcRegKey;
		Set<String> eudcIDs = keys.keySet();
		for (String eudcID : eudcIDs) {
			removeEudcRegistry(eudcID);
		}
	}
	

	
	public void removeEudcRegistry(String eudcID) {
		logDebugMsg("removeEudcReg(%s)", eudcID);
		
		String key = config.eudcRegKey.get(eudcID);
		if (key != null) {
			removeEudcRegistry(eudcID, key);
		}		
	}

	
	private void removeEudcRegistry(String eudcID, String key) {
		// 1.open reg key
		Key regKey = openKey(Regor.HKEY_CURRENT_USER, key);
		if (regKey != NULL_KEY) {
			// 2.remove all eudc entry
			removeEudcRegistry(eudcID, regKey);
			// 3.close open reg key
			closeKey(regKey);
		}				
	}

	
	/**
	 * Unlike the add path, this never creates a key, so a key that is absent makes removal a
	 * no-op.
	 */
	private Key openKey(Key key, String subKey) {
		Key regKey = NULL_KEY;
		try {
			regKey = registry.openKey(key, subKey);
		}catch(RegistryErrorException e){
			regKey = NULL_KEY;
			String msg = String.format("open registry key error: key[%s]", subKey);
			logger.error(msg,e);
		}
		return regKey;
	}

	
	private void removeEudcRegistry(String eudcID, Key regKey) {
		String[] values = config.eudcRegValues.get(eudcID);
		if (values != null) {
			removeEudcRegistry(eudcID, regKey, values);
		}
	}

	
	private void removeEudcRegistry(String eudcID, Key regKey, String[] values) {
		try {
			tryRemoveEudcRegistry(eudcID, regKey, values);
		}catch(RegistryErrorException e){
			regKey = NULL_KEY;
			String msg = String.format("couldn't remove reg: ID[%s]",eudcID);
			logger.error(msg, e);
		}				
	}

	
	private void tryRemoveEudcRegistry(String eudcID, Key regKey, String[] values) throws RegistryErrorException {
		for (String value : values) {
			// [valuename][@][valuevalue]		
			String[] tokens = value.split("\\[@\\]");
			String valueName = tokens[0];
			
			// SystemDefaultEUDCFont is reset to EUDC.TTE instead of being deleted; every other
			// name is deleted.
			if (REG_EUDC_FONT.equals(valueName)){
				registry.saveValue(regKey, valueName, EUDC_TTE);
			}else{
				registry.deleteEntry(regKey, valueName);			
			}
			logDebugMsg("[%s] remove reg: %s",eudcID, valueName);				
		}
	}
	
	
	/**
	 * 記錄 InputMethodID 與 註冊的 EUDC Table 或容碼 
	 * @param imID
	 */
	public void addInputMethodRegistry(String imID)
	{
		logDebugMsg("addImReg(%s)",imID);
		// Key paths come from config.imRegKey and value specs from config.imRegValues, both looked
		// up by imID.
		String key = this.config.imRegKey.get(imID);
		if (key != null)
		{
			this.addInputMethodRegistry(imID, key);
		}
		else
		{
			logDebugMsg("imeRegKey [%s] not found. ID: [%s]",key, imID);
		}
	}
	
	
	private void addInputMethodRegistry(String imID, String key)
	{
		// 1.open reg or create key, if not exist
		Key regKey = this.openAndCreateKey(Regor.HKEY_CURRENT_USER, key);
		if (regKey != NULL_KEY)
		{
			// 2.add all input method entry
			this.addInputMethodRegistry(imID, regKey);
			// 3.close open reg or create key
			this.closeKey(regKey);
		}
		else
		{
			logDebugMsg("couldn't get key, skip add ime registry. ID[%s]",imID);
		}
	}
	
	
	private void addInputMethodRegistry(String imID, Key regKey) {
		String[] values = this.config.imRegValues.get(imID);
		if (values != null) {
			addInputMethodRegistry(imID, regKey, values);
		}
	}
	
	
	private void addInputMethodRegistry(String imID, Key regKey, String[] values) {
		try {
			tryAddInputMethodRegistry(imID, regKey, values);
		}catch(RegistryErrorException e){
			regKey = NULL_KEY;
			String msg = String.format("couldn't add reg: ID[%s]",imID);
			logger.error(msg, e);
		}				
	}
	
	
	private void tryAddInputMethodRegistry(String imID, Key regKey, String[] values) throws RegistryErrorException {
		for (String value : values) {
			// [valuename][@][valuevalue]		
			String[] tokens = value.split("\\[@\\]");
			String valueName = tokens[0];
			// Each spec must contain "[@]", otherwise tokens[1] throws
			// ArrayIndexOutOfBoundsException.
			String valueValue = tokens[1];
			// A value equal to REG_DIC_VER is stored as a DWORD; any other value text is ignored
			// and replaced by the full table path.
			if (REG_DIC_VER.equals(valueValue)){
				registry.saveDword(regKey, valueName, valueValue);
			}else{
				// 將相對路徑轉為完整路徑
				// Take Table Name by ImID find Table
				String tblPath = config.imTblPath.get(imID);
				// Create Path by Default (+ Table Name)
				String srcPath = String.format("%s%s",config.clientTblDir,tblPath);
				
				// The directory and table name are joined without a separator, so clientTblDir
				// must end with one, e.g. "tbl/" plus "x.tbl" gives "tbl/x.tbl".
				File file = new File(srcPath);
				
				String path = this.getFilePath(file);
				registry.saveValue(regKey, tokens[0], path);
				logDebugMsg("ID[%s] add reg: %s",imID,path);				
			}						
		}
	}
	


	/**
	 * Every configured id is cleared, and then the cache is deleted, so the next reload treats
	 * each current id as added.
	 */
	public void resetInputMethodsRegistry()
	{
		// 抓出現有登錄值
		Map<String, String> keys = this.config.imRegKey;
		Set<String> imIDs = keys.keySet();
		for (String imID: imIDs)
		{
			this.removeInputMethodRegistry(imID);
		}

		// 刪除 Cache file
		String cacheFile = InputMethodComponent.preInputMethodsCache;
		FileUtils.getInstance().deleteFile(cacheFile);
	}
	
	
	public void removeInputMethodRegistry(String imID)
	{
		logDebugMsg("removeImReg(%s)",imID);
		String key = this.config.imRegKey.get(imID);
		if (key != null)
		{
			this.removeInputMethodRegistry(imID, key);
		}
	}
	
	
	private void removeInputMethodRegistry(String imID, String key)
	{
		// 1.open reg key
		Key regKey = this.openKey(Regor.HKEY_CURRENT_USER, key);
		if (regKey != NULL_KEY)
		{
			// 2.remove all input method entry
			this.removeInputMethodRegistry(imID, regKey);
			// 3.close open reg key
			this.closeKey(regKey);
		}
	}
	
	
	private void removeInputMethodRegistry(String imID, Key regKey) {
		String[] values = this.config.imRegValues.get(imID);
		if (values != null) {
			removeInputMethodRegistry(imID, regKey, values);
		}
	}
	
	
	private void removeInputMethodRegistry(String imID, Key regKey, String[] values) {
		try {
			tryRemoveInputMethodRegistry(imID, regKey, values);
		}catch(RegistryErrorException e){
			regKey = NULL_KEY;
			String msg = String.format("couldn't remove reg: ID[%s]",imID);
			logger.error(msg, e);
		}				
	}
	
	
	private void tryRemoveInputMethodRegistry(String imID, Key regKey, String[] values) throws RegistryErrorException {
		for (String value : values) {
			// [valuename][@][valuevalue]		
			String[] tokens = value.split("\\[@\\]");
			String valueName = tokens[0];

			// Names starting with "EUDC Filename" are restored to a default table name rather than
			// deleted.
			if (valueName.startsWith(REG_FILENAME)){
				// 還原 Registry values
				String valueValue = getValueValue(valueName);
				registry.saveValue(regKey, valueName, valueValue);
			}else{
				registry.deleteEntry(regKey, valueName);			
			}
			logDebugMsg("[%s] remove reg: %s",imID, valueName);
		}
	}


	/**
	 * Example: "EUDC Filename.Phonetic" splits into "EUDC Filename" and "Phonetic"; lowercased,
	 * that contains "ph", so the result is TCEUDCPH.TBL. A name without a dot throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getValueValue(String valueName) {
		// EUDC Filename.<type> -> TCEUDCPH.TBL (type 含 "ph") 或 TCEUDCCJ.TBL
		String[] names = valueName.split("\\.");
		String type = names[1].toLowerCase();
		boolean isPhonetic = type.contains("ph");
		String flag = isPhonetic ? "PH" : "CJ";
		String valueValue = String.format("TCEUDC%s.TBL",flag);
		return valueValue;
	}
	
	
	private void logDebugMsg(String format,Object...args){
		// The message is formatted before logger.debug checks the level, so the formatting cost is
		// paid even when debug output is off.
		String msg = String.format(format, args);
		logger.debug(msg);		
	}
}
