/*
 * Checks that the host OS is Windows and lists installed input method names by running the
 * external TSF_IME_Enum command. getInstance lazily creates one shared instance. The listing
 * method reads the tool's output line by line and skips repeated lines. It maps the phonetic,
 * ChangJie and Quick entries to display names, adding 2007 variants only when the 2007 IME core
 * DLL file exists, and passes every other line through unchanged.
 */
package tw.org.seldeno.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.log4j.Logger;

public class WindowsAPI {
    private final static Logger logger = Logger.getLogger(WindowsAPI.class);

    /**
     * Set on the first getInstance call; the private constructor leaves getInstance as the only
     * way to obtain an instance.
     */
    private static WindowsAPI _instance = null;
    
    /**
     * Only the 2007 path is tested with File.exists, and that test decides whether the 2007
     * display names are added.
     */
    private final String IME_2007_CoreDLL = "C:\\Program Files\\Common Files\\microsoft shared\\IME12\\IMETC\\IMTCCORE.dll";
    private final String IME_2010_CoreDLL = "C:\\Program Files\\Common Files\\microsoft shared\\IME14\\IMETC\\IMTCCORE.dll";
    
    private WindowsAPI() {
    }
    
    public static WindowsAPI getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (_instance == null) {
            _instance = new WindowsAPI();
        }
        return _instance;
    }
    
    public static void checkOSAvailable() throws Exception {
        String os = System.getProperty("os.name");
        
        logger.debug("Check OS: " + os);
        
        // Case-insensitive substring test, so an os.name of "Windows 10" passes while "Linux" logs
        // a warning and throws with a user-facing message.
        if (!os.toLowerCase().contains("windows")) {
            logger.warn("this program is not available on [" + os + "]");
            throw new Exception("此工具僅支援 Windows XP, VISTA, 7, 8 or 10");
        }
    }
    
    @Deprecated
    public void enableEUDC() {
    }
    
    @Deprecated
    public void disableEUDC() {
    }
    
    @Deprecated
    public void installEudc() {
    }
    
    @Deprecated
    public void uninstallEudc() {
    }

    @Deprecated
    public String[] getInputMethods() {
        // Returns a zero-length array rather than null, so callers can loop over the result
        // without a null check.
        String[] osimArray = new String[0];
        
        return osimArray;
    }
    
    private String[] getInuptMathods() {
        // Returns null, which any caller has to handle.
        String[] osimArray = null;
        
        return osimArray;
    }
    
    // 透過 TSF_IME_Enum 工具列出系統已安裝的輸入法名稱
    private String[] getTSFInuptMathods() {
        String[] osimArray = null;
        
        BufferedReader br = null;
        String line = null;
        
        // 避免重複的輸入法軟體名稱
        Vector<String> tmpList = new Vector<String>();
        
        // 記錄 OSIM 輸入法軟體名稱
        Vector<String> osimList = new Vector<String>();
        
        // The File is built once before the loop, and exists() is queried again for each matching
        // line.
        File im2007File = new File(this.IME_2007_CoreDLL);
        
        Process proc = null;
        try {
            // The command is resolved by the OS; if it cannot start, the IOException is caught
            // below and the method returns null.
            proc = Runtime.getRuntime().exec("TSF_IME_Enum");
            
            // MS950 decodes Traditional Chinese console output, so Chinese lines can compare equal
            // to the Chinese literals below.
            br = new BufferedReader(new InputStreamReader(proc.getInputStream(), "ms950"));
            
            while ((line = br.readLine()) != null) {
                // tmpList filters identical raw lines, while the osimList checks remove repeats
                // that arise because the Chinese and English forms map to one display name.
                if (!tmpList.contains(line)) {
                    tmpList.add(line);
                    // 繁體中文 - 新注音
                    if (line.equals("中文 (繁體) - 新注音") || line.equals("Chinese (Traditional) - New Phonetic")) {
                        // For example, a "Chinese (Traditional) - New Phonetic" line with the DLL
                        // present adds "新注音 2007" and then "注音"; without the DLL only "注音" is
                        // added.
                        if (im2007File.exists()) {
                            if (!osimList.contains("中文 (繁體) - " + "新注音 2007")) {
                                osimList.add("中文 (繁體) - " + "新注音 2007");
                            }
                        }
                        if (!osimList.contains("中文 (繁體) - " + "注音")) {
                            osimList.add("中文 (繁體) - " + "注音");
                        }
                    } else if (line.equals("中文 (繁體) - 新倉頡") || line.equals("Chinese (Traditional) - New ChangJie")) {
                        if (im2007File.exists()) {
                            if (!osimList.contains("中文 (繁體) - " + "新倉頡 2007")) {
                                osimList.add("中文 (繁體) - " + "新倉頡 2007");
                            }
                        }
                        if (!osimList.contains("中文 (繁體) - " + "倉頡")) {
                            osimList.add("中文 (繁體) - " + "倉頡");
                        }
                    } else if (line.equals("中文 (繁體) - 新速成") || line.equals("Chinese (Traditional) - New Quick")) {
                        if (im2007File.exists()) {
                            if (!osimList.contains("中文 (繁體) - " + "新速成 2007")) {
                                osimList.add("中文 (繁體) - " + "新速成 2007");
                            }
                        }
                        if (!osimList.contains("中文 (繁體) - " + "速成")) {
                            osimList.add("中文 (繁體) - " + "速成");
                        }
                    } else if (line.equals("Chinese (Traditional) - New Phonetic 2010")) {
                        if (!osimList.contains("中文 (繁體) - " + "新注音 2010")) {
                            osimList.add("中文 (繁體) - " + "新注音 2010");
                        }
                    } else if (line.equals("Chinese (Traditional) - New ChangJie 2010")) {
                        if (!osimList.contains("中文 (繁體) - " + "新倉頡 2010")) {
                            osimList.add("中文 (繁體) - " + "新倉頡 2010");
                        }
                    } else if (line.equals("Chinese (Traditional) - New Quick 2010")) {
                        if (!osimList.contains("中文 (繁體) - " + "新速成 2010")) {
                            osimList.add("中文 (繁體) - " + "新速成 2010");
                        }
                    } else {
                        // Unrecognised lines are kept verbatim.
                        if (!osimList.contains(line)) {
                            osimList.add(line);
                        }
                    }
                    
                }
            }
        } catch (Exception ex) {
            // The failure is only printed, and any names read before it are still returned.
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            br = null;
            // Ends the tool and closes its streams, after a read error too.
            if (proc != null) {
                proc.destroy();
            }
        }
        
        // An empty list yields null rather than an empty array, so callers must check for null.
        if (osimList.size() > 0) {
            osimArray = osimList.toArray(new String[0]);
        } else {
            osimArray = null;
        }
        return osimArray;
    }
}
