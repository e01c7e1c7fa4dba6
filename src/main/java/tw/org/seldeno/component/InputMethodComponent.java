/*
 * Builds the list of input-method ids active for the configured mode plus forced ones, and
 * compares it with the list saved in a cache file by the previous run. It clears the registry
 * entries of ids that dropped out and rewrites the cache when anything changed. reloadInputMethods
 * runs these steps in a fixed order, and they share state through isChanged and
 * changedInputMethods. getImIds filters the current list by the plane of a code point. One shared
 * instance is handed out through getInstance.
 */
package tw.org.seldeno.component;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import tw.org.seldeno.component.font.FontBlock;
import tw.org.seldeno.util.AppConfig;
import tw.org.seldeno.util.WindowsAPI;

/**
 * @category InputMethod Component
 * 
 */
public class InputMethodComponent 
{
	private static final Logger logger = Logger.getLogger(InputMethodComponent.class);
	/**
	 * Relative name, so the cache file is looked up in the working directory;
	 * Register.resetInputMethodsRegistry deletes the same file.
	 */
	public static final String preInputMethodsCache = "pre_input_methods.cache";
	
	private static InputMethodComponent _instance = null;
	private AppConfig config = null;
	private WindowsAPI winAPI = null;
	private Register register;
	private FontBlock block;
	/**
	 * Current id list, refilled by loadInputMethods; it stays empty, and getImIds returns nothing,
	 * until reloadInputMethods has run.
	 */
	private Vector<String> inputMethods = new Vector<String>();
	
	/**
	 * Ids read from the cache file, i.e. the list that was saved last time.
	 */
	private Vector<String> preInputMethods = new Vector<String>();
	/**
	 * Filled by diffInputMethodsAndCache with "R:<id>" entries for ids that left the list;
	 * consumed by clearDisableInputMethodsRegistry.
	 */
	private Vector<String> changedInputMethods = new Vector<String>();
	/**
	 * 判斷 IME List 是否有更動變化
	 */
	private boolean isChanged = false;
	
	
	private InputMethodComponent()
	{
		this.config = AppConfig.getInstance();
		this.register = Register.getInstance();
		this.block = new FontBlock();
	}
	
	
	public static InputMethodComponent getInstance()
	{
		if (_instance == null )
			_instance = new InputMethodComponent();
		return _instance;
	}
	
	
	/**
	 * 依 code 所在的 plane 篩選輸入法
	 * 1.查表 code --> plane-code
	 * 2.plane-code 為 "2" 或 "F" -> 只取 imID 以 "cmex" 開頭者
	 * 3.其他 plane-code -> 取全部輸入法
	 * @param code 十六進位 unicode
	 * @return
	 */
	public Vector<String> getImIds(String code)
	{
		// The code is parsed as hexadecimal, e.g. "20000" gives 131072; a non-hex string throws
		// NumberFormatException.
		int unicode = Integer.parseInt(code, 16);
		String plane = this.block.getPlaneCode(unicode);
		Vector<String> tmpList = new Vector<String>();

		for (String imID: this.inputMethods){
			if (plane.equals("2") || plane.equals("F")){
				// For plane "2" or "F" only ids that start with "cmex" are kept. For any other
				// plane the whole current list is returned.
				if (imID.startsWith("cmex"))tmpList.add(imID);
			} 
			else
			{
				tmpList.add(imID);
			}
		}
		return tmpList;
	}

	
	/**
	 * The order matters: the diff needs both lists loaded, the registry cleanup reads the diff's
	 * removal list, and the store step writes only when the diff set isChanged.
	 */
	public void reloadInputMethods()
	{
		// 由設定讀出 IM List
		this.loadInputMethods();
		
		// 讀入 cache IMs (先前應用軟體安裝註冊過的 輸入法清單)
		this.loadCachedInputMethods();
		
		// 比較 IM List & Cache IM List 異同
		this.diffInputMethodsAndCache();
		
		// 清除 IM EUDC註冊表
		this.clearDisableInputMethodsRegistry();
		
		// 儲存 Cache IM List
		this.storePreInputMethodsCache();
	}

	
	private void loadInputMethods()
	{		
		this.inputMethods.removeAllElements();
		
		// The selected mode must map to an id array; the mode's ids come first in the list.
		String[] imGroup = config.modeImGroup.get(config.modeSelection);
		for (String imID: imGroup)
		{
			this.inputMethods.add(imID);
		}
		// 加入 強制被支援的 IM
		Vector<String> imForceSupport = config.imForceSupport;
		for (String imID: imForceSupport)
		{
			// Forced ids are appended only when absent, so they never duplicate an id from the
			// mode group.
			if (!this.inputMethods.contains(imID))	this.inputMethods.add(imID);
		}
		
		return;
	}


	@Deprecated
	private void _loadInputMethods()
	{
	}

	
	@Deprecated
	private void traceLoadInputMethods(String[] inputMethodsFromOS)
	{
	}

	
	/**
	 * 讀取舊設定檔
	 */
	private void loadCachedInputMethods()
	{
		// Cleared first, so a missing cache file leaves an empty previous list; every current id
		// then counts as added and nothing is removed.
		this.preInputMethods.removeAllElements();
		
		File cacheFile = new File(preInputMethodsCache);
		if (cacheFile.exists())
		{
			BufferedReader br = null;
			String line = null;
			try
			{
				br = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
				while ((line = br.readLine()) != null)
				{
					// Lines are trimmed, so surrounding whitespace in the file does not break
					// matching against current ids.
					this.preInputMethods.add(line.trim());
				}
			}
			catch (IOException e)
			{
				// A read error discards any partly read lines rather than diffing against an
				// incomplete list.
				this.preInputMethods.removeAllElements();
				logger.warn(e.getMessage(), e);
			}
			finally
			{
				if (br != null)
				{
					try {br.close();} 
					catch (IOException e) {}
				}
				br = null;
			}
			
			if (logger.getEffectiveLevel().equals(Level.TRACE))
			{
				StringBuffer sb = new StringBuffer();
				for (String imID: this.preInputMethods)
				{
					sb.append(imID+"\n");
				}
				logger.trace("\nLoad "+preInputMethodsCache+":\n"+sb.toString());
			}
		}
	}
	
	/**
	 * 儲存設定檔
	 */
	private void storePreInputMethodsCache()
	{
		// Nothing is written when the diff found no change, so the file keeps its content.
		if (this.isChanged)
		{
			File cacheFile = new File(preInputMethodsCache);
			BufferedWriter bw = null;
			try
			{
				// Overwrites the whole file with the current ids, one per line, in the platform
				// default charset.
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile)));
				for (String imID: this.inputMethods)
				{
					bw.write(imID);
					bw.newLine();
					bw.flush();
				}
				// Keeps the in-memory previous list equal to what was just written.
				this.preInputMethods.removeAllElements();
				this.preInputMethods.addAll(this.inputMethods);
			}
			catch (IOException e)
			{
				this.preInputMethods.removeAllElements();
				logger.warn(e.getMessage(), e);
			}
			finally
			{
				if (bw != null)
				{
					try {bw.close();} 
					catch (IOException e) {}
				}
				bw = null;
			}
			
			if (logger.getEffectiveLevel().equals(Level.TRACE))
			{
				StringBuffer sb = new StringBuffer();
				for (String imID: this.inputMethods)
				{
					sb.append(imID+"\n");
				}
				logger.trace("\nSave "+preInputMethodsCache+":\n"+sb.toString());
			}
		}
	}
	
	/**
	 * 比較新、舊輸入法清單差異
	 */
	private void diffInputMethodsAndCache()
	{
		this.isChanged = false;
		this.changedInputMethods.removeAllElements();

		// Works on a copy so matched ids can be struck out one by one; whatever survives is an
		// addition. Example: cache [a,b], current [b,c] gives "R:a", b is struck, c is left, so
		// isChanged is true.
		Vector<String> tmpInputMethods = new Vector<String>();
		tmpInputMethods.addAll(this.inputMethods);
		
		StringBuffer trace = null;
		StringBuffer existTrace = null;
		
		if (logger.getEffectiveLevel().equals(Level.TRACE))
		{
			trace = new StringBuffer("\nRemove IM:\n");
			existTrace = new StringBuffer("\nExist IM:\n");
		}
		
		for (String imID: this.preInputMethods)
		{
			if (tmpInputMethods.indexOf(imID) == -1)
			{
				this.isChanged = true;
				this.changedInputMethods.add("R:"+imID);
				
				if (logger.getEffectiveLevel().equals(Level.TRACE))
				{
					trace.append(imID+"\n");
				}
			}
			else
			{
				// Removes only the first match, so a duplicated id must be matched once per
				// occurrence.
				tmpInputMethods.remove(tmpInputMethods.indexOf(imID));
				if (logger.getEffectiveLevel().equals(Level.TRACE))	existTrace.append(imID+"\n");
			}
		}
		// Additions only set isChanged; they add nothing to changedInputMethods, so no registry
		// work is done for them here.
		if (tmpInputMethods.size() > 0)
		{
			this.isChanged = true;
			if (logger.getEffectiveLevel().equals(Level.TRACE))
			{
				trace.append(existTrace).append("\nAdd IM:");
				for (String imID: tmpInputMethods)
				{
					trace.append(imID+"\n");
				}
				logger.trace(trace.toString());
			}
		}
	}

	
	/**
	 * 清除已移除 IM 的 EUDC註冊表
	 */
	private void clearDisableInputMethodsRegistry()
	{
		if (!this.changedInputMethods.isEmpty())
		{
			for (String item: this.changedInputMethods)
			{
				if (item.startsWith("R:"))
				{
					// substring(2) strips the "R:" prefix added in diffInputMethodsAndCache.
					String imID = item.substring(2,item.length());
					this.register.removeInputMethodRegistry(imID);
				}
			}
		}
	}
}
