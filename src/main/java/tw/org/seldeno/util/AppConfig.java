/*
 * Loads, holds and saves the application's configuration as one shared object. loadProperties
 * reads the required ./conf/system.prop into public fields and throws PropertyNotFoundException at
 * the first missing required key. It then reads the optional ./conf/user.prop and gives every
 * absent user key a default. User fields are public and can be edited directly, but the
 * synchronized getters read a private cache that only refreshCache updates, and saveUserProperties
 * writes the public user fields back to user.prop. The show methods write the loaded values, the
 * JVM system properties and the environment variables to the debug log.
 */
package tw.org.seldeno.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Keeps server and client paths, font, EUDC and input-method tables, and user connection, proxy,
 * update and group settings, all parsed from two property files whose paths are relative to the
 * JVM working directory.
 */
public class AppConfig {

    /**
     * logging setting file
     */
    public final static String log4jXml = "./conf/log4j.xml";

    /**
     * version number
     */
    private final static double VERSION_NUMBER = 2.6;

    /**
     * version fixed number
     */
    private final static String VERSION_FIXED = ".0";

    /**
     * Holds the single instance that getInstance creates on its first call.
     */
    private static AppConfig _instance = null;

    private AppConfig() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     * The fields stay empty or null until loadProperties or the load methods are called on it.
     */
    public final static AppConfig getInstance() {
        if (_instance == null) {
            _instance = new AppConfig();
        }
        return _instance;
    }

    /**
     * Returns only the numeric part of the version; getVersionFixed supplies the separate string
     * suffix.
     */
    public static double getVersionNumber() {
        return VERSION_NUMBER;
    }

    public static String getVersionFixed() {
        return VERSION_FIXED;
    }

    // ========= ========= ========= ========= ========= ========= =========

    private static final Logger logger = Logger.getLogger(AppConfig.class);

    /**
     * Resolved against the JVM working directory, the same base that clientBaseDir is built from.
     */
    private final String systemPropFile = "./conf/system.prop";
    private final String userPropFile = "./conf/user.prop";

    /**
     * The mode.Selection value that isEudcOnly checks for.
     */
    private final String eudcOnly = "EUDC";

    // ========= ========= ========= ========= ========= ========= =========
    /** system properties */
    // ========= ========= ========= ========= ========= ========= =========

    public String modeSelection;
    /**
     * After loadSystemProperties succeeds, this map holds exactly one entry, keyed by
     * modeSelection. Keys in mode.FontGroup for other modes are dropped.
     */
    public Map<String, String[]> modeFontGroup;
    /**
     * Filled the same way as modeFontGroup: a single entry for modeSelection, drawn from
     * mode.ImGroup.
     */
    public Map<String, String[]> modeImGroup;

    /**
     * server paths always start with "/" and, except for serverCheckBuild, end with "/", so
     * callers can append a file name directly.
     */
    public String serverRoot = "";
    public String serverBuild = "";
    public String serverTtePath = "";
    public String serverTblPath = "";
    public String serverCheckVersion = "";
    public String serverCheckBuild = "";
    public String serverReportLog = "";

    /**
     * client directories are absolute and end with File.separator.
     */
    public String clientBaseDir = "";
    public String clientTempDir = "";
    public String clientWorkDir = "";
    public String clientTemplateDir = "";
    public String clientEudcDir = "";
    public String clientTblDir = "";

    public Map<String, String> fontText;
    public Map<String, String> fontTemplate;
    public Map<String, String> fontSrcPath;
    public Map<String, String> fontInstall;

    public Map<String, String> eudcRegKey;
    public Map<String, String[]> eudcRegValues;
    public Map<String, String> eudcTtePath;

    /**
     * Optional. It is an empty vector when im.ForceSupport is absent and holds no duplicates.
     */
    public Vector<String> imForceSupport;
    public Map<String, String> imRegKey;
    public Map<String, String[]> imRegValues;
    public Map<String, String> imTblPath;
    public Map<String, String> ims;

    // ========= ========= ========= ========= ========= ========= =========
    /** 使用者自定義設定 */
    // ========= ========= ========= ========= ========= ========= =========

    public String connectAddress;
    /**
     * The port is kept as text. An empty value becomes "8080" only in the cached copy made by
     * refreshCache.
     */
    public String connectPort;

    /**
     * In user.prop each boolean is written as "0" for true and "1" for false. On load, "true" or
     * any value ending in "0" counts as true.
     */
    public boolean proxyEnable;
    public String proxyAddress;
    public String proxyPort;

    public boolean proxyAuthEnable;
    public String proxyAuthUser;
    /**
     * Holds the decoded plain text in memory. Encoding happens only when the value is written out.
     */
    public String proxyAuthPass;//存檔時以Base64紀錄

    public boolean updateStartup;
    public boolean updatePeriod;
    public int updateHour;
    /**
     * Read with Integer.valueOf, so a non-numeric value in user.prop throws NumberFormatException
     * out of loadUserProperties.
     */
    public int updateMinute;

    public String buildVersion;

    /**
     * Duplicate-free and, after loading, never empty. saveUserProperties depends on it having at
     * least one entry.
     */
    public Vector<String> groupList;
    public String groupInUse;

    // ========= ========= ========= ========= ========= ========= =========
    /** 使用者自定義設定 cache */
    // ========= ========= ========= ========= ========= ========= =========
    private String _connectAddress;
    /**
     * These underscored fields are snapshots of the public user fields. Only refreshCache writes
     * them, and only the synchronized getters read them, so a reader never sees a half-applied
     * refresh.
     */
    private String _connectPort;

    private boolean _proxyEnable;
    private String _proxyAddress;
    private String _proxyPort;

    private boolean _proxyAuthEnable;
    private String _proxyAuthUser;
    private String _proxyAuthPass;

    private boolean _updateStartup;
    private boolean _updatePeriod;
    private int _updateHour;
    private int _updateMinute;

    private String _buildVersion;

    private Vector<String> _groupList;
    private String _groupInUse;

    // ========= ========= ========= ========= ========= ========= =========
    // ========= ========= ========= ========= ========= ========= =========

    /**
     * 讀取設定檔
     */
    public final void loadProperties() throws PropertyNotFoundException, FileNotFoundException {
        // system.prop must exist, but user.prop is optional. When user.prop is missing, the user
        // fields take their defaults, as loadUserProperties gives every missing key.
        if (new File(systemPropFile).exists()) {
            // Runs first so that a missing required system key aborts loading before any user
            // setting is read.
            loadSystemProperties();
            if (new File(userPropFile).exists()) {
                loadUserProperties();
            } else {
                logger.info("./conf/user.prop not found.");
                loadUserProperties();
            }
        } else {
            logger.error("./conf/system.prop not found.");
            // The message and the exception carry the literal path, not a resolved absolute path.
            throw new FileNotFoundException("./conf/system.prop not found.");
        }
    }

    /**
     * 讀取系統設定
     */
    public final void loadSystemProperties() throws PropertyNotFoundException {
        // Reads every required key in turn and throws at the first one that is missing. Fields
        // assigned before that point keep their new values, and fields after it keep whatever they
        // held before. mode.Selection has to come first because both group filters compare their
        // keys against it.
        logger.debug("load system properties");
        String message = "";
        Map<String, String[]> tempMap;
        // Returns an empty Properties if the file cannot be read, so an unreadable file shows up
        // as a missing mode.Selection.
        Properties systemProp = readPropertyFile();

        // ========= ========= ========= ========= ========= ========= =========

        if (systemProp.getProperty("mode.Selection") != null) {
            modeSelection = systemProp.getProperty("mode.Selection");
        } else {
            logger.error("Property not found: mode.Selection");
            // throwPropertyNotFoundException always throws, so control never falls through into
            // the group parsing with modeSelection unset.
            throwPropertyNotFoundException("mode.Selection");
        }

        if (systemProp.getProperty("mode.FontGroup") != null) {
            modeFontGroup = new TreeMap<String, String[]>();
            // Util.toArrayMap receives ";" and "," as separators; only the entry whose key equals
            // modeSelection is kept below.
            tempMap = Util.toArrayMap(systemProp.getProperty("mode.FontGroup"), ";", ",");
            for (String key : tempMap.keySet()) {
                if (key.equals(modeSelection)) {
                    modeFontGroup.put(key, tempMap.get(key));
                }
            }

            // With no entry for the selected mode, for example mode.Selection=EUDC but no EUDC key
            // in mode.FontGroup, loading stops here with a message naming that mode.
            if (modeFontGroup.isEmpty()) {//找不到字型清單
                message = String.format("mode.FontGroup.ID[ %s ]", modeSelection);
                throwPropertyNotFoundException(message);
            }
        } else {
            logger.error("Property not found: mode.FontGroup");
            throwPropertyNotFoundException("mode.FontGroup");
        }

        if (systemProp.getProperty("mode.ImGroup") != null) {
            modeImGroup = new TreeMap<String, String[]>();
            // Parsed with the same separators and the same filter as mode.FontGroup, so the same
            // missing-mode check follows.
            tempMap = Util.toArrayMap(systemProp.getProperty("mode.ImGroup"), ";", ",");
            for (String key : tempMap.keySet()) {
                if (key.equals(modeSelection)) {
                    modeImGroup.put(key, tempMap.get(key));

                }
            }

            if (modeImGroup.isEmpty()) {//找不到輸入法清單
                message = String.format("mode.ImGroup.ID[ %s ]", modeSelection);
                throwPropertyNotFoundException(message);
            }
        } else {
            logger.error("Property not found: mode.ImGroup");
            throwPropertyNotFoundException("mode.ImGroup");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (systemProp.getProperty("server.Root") != null) {
            // Trims surrounding spaces and wraps the value in slashes. " files " becomes
            // "/files/", and a blank value becomes "/" rather than "//".
            int len = systemProp.getProperty("server.Root").trim().length();
            serverRoot = len > 0 ? "/" + systemProp.getProperty("server.Root").trim() + "/" : "/";
        } else {
            logger.error("Property not found: server.Root");
            throwPropertyNotFoundException("server.Root");
        }

        if (systemProp.getProperty("server.Build") != null) {
            // Appended to serverRoot as given. With serverRoot "/files/" and server.Build "build",
            // the result is "/files/build/".
            serverBuild = serverRoot.concat(systemProp.getProperty("server.Build")).concat("/");
        } else {
            logger.error("Property not found: server.Build");
            throwPropertyNotFoundException("server.Build");
        }

        if (systemProp.getProperty("server.TtePath") != null) {
            serverTtePath = serverRoot.concat(systemProp.getProperty("server.TtePath")).concat("/");
        } else {
            logger.error("Property not found: server.TtePath");
            throwPropertyNotFoundException("server.TtePath");
        }

        if (systemProp.getProperty("server.TblPath") != null) {
            serverTblPath = serverRoot.concat(systemProp.getProperty("server.TblPath")).concat("/");
        } else {
            logger.error("Property not found: server.TblPath");
            throwPropertyNotFoundException("server.TblPath");
        }

        if (systemProp.getProperty("server.CheckBuild") != null) {
            // Unlike the other server paths this one gets no trailing slash, so it can name a
            // file, for example "/files/" + "check.txt".
            serverCheckBuild = serverRoot.concat(systemProp.getProperty("server.CheckBuild"));
        } else {
            logger.error("Property not found: server.CheckBuild");
            throwPropertyNotFoundException("server.CheckBuild");
        }

        // ========= ========= ========= ========= ========= ========= =========

        try {
            // The canonical path of the working directory with a trailing separator; for a working
            // directory C:\app this gives "C:\app\".
            clientBaseDir = (new File(".")).getCanonicalPath().concat(File.separator);
        } catch (java.io.IOException e) {
            // If canonicalization fails, the absolute path is used instead. It may still contain
            // the "." segment, and the error is logged without stopping the load.
            clientBaseDir = (new File(".")).getAbsolutePath().concat(File.separator);
            logger.error(e.getMessage(), e);
        }
        // Fixed subdirectories of the base directory; for "C:\app\" these are "C:\app\temp\",
        // "C:\app\work\" and "C:\app\template\".
        clientTempDir = clientBaseDir.concat("temp").concat(File.separator);
        clientWorkDir = clientBaseDir.concat("work").concat(File.separator);
        clientTemplateDir = clientBaseDir.concat("template").concat(File.separator);

        if (systemProp.getProperty("client.EudcDir") != null) {
            // The configured name is taken relative to clientBaseDir and gets a trailing
            // separator: "eudc" becomes "C:\app\eudc\".
            String path = systemProp.getProperty("client.EudcDir").concat(File.separator);
            clientEudcDir = clientBaseDir.concat(path);
        } else {
            logger.error("Property not found: client.EudcDir");
            throwPropertyNotFoundException("client.EudcDir");
        }

        if (systemProp.getProperty("client.TblDir") != null) {
            String path = systemProp.getProperty("client.TblDir").concat(File.separator);
            clientTblDir = clientBaseDir.concat(path);
        } else {
            logger.error("Property not found: client.TblDir");
            throwPropertyNotFoundException("client.TblDir");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (systemProp.getProperty("font.Text") != null) {
            // Util.toMap receives ";" and "," as separators; the four font tables and the
            // single-valued EUDC and IM tables below are parsed the same way.
            fontText = Util.toMap(systemProp.getProperty("font.Text"), ";", ",");
        } else {
            logger.error("Property not found: font.Text");
            throwPropertyNotFoundException("font.Text");
        }
        if (systemProp.getProperty("font.Template") != null) {
            fontTemplate = Util.toMap(systemProp.getProperty("font.Template"), ";", ",");
        } else {
            logger.error("Property not found: font.Template");
            throwPropertyNotFoundException("font.Template");
        }
        if (systemProp.getProperty("font.SrcPath") != null) {
            fontSrcPath = Util.toMap(systemProp.getProperty("font.SrcPath"), ";", ",");
        } else {
            logger.error("Property not found: font.SrcPath");
            throwPropertyNotFoundException("font.SrcPath");
        }
        if (systemProp.getProperty("font.Install") != null) {
            fontInstall = Util.toMap(systemProp.getProperty("font.Install"), ";", ",");
        } else {
            logger.error("Property not found: font.Install");
            throwPropertyNotFoundException("font.Install");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (systemProp.getProperty("eudc.RegKey") != null) {
            eudcRegKey = Util.toMap(systemProp.getProperty("eudc.RegKey"), ";", ",");
        } else {
            logger.error("Property not found: eudc.RegKey");
            throwPropertyNotFoundException("eudc.RegKey");
        }
        if (systemProp.getProperty("eudc.RegValues") != null) {
            // RegValues tables map each key to an array, so they use toArrayMap with the same
            // separators.
            eudcRegValues = Util.toArrayMap(systemProp.getProperty("eudc.RegValues"), ";", ",");
        } else {
            logger.error("Property not found: eudc.RegValues");
            throwPropertyNotFoundException("eudc.RegValues");
        }
        if (systemProp.getProperty("eudc.TtePath") != null) {
            eudcTtePath = Util.toMap(systemProp.getProperty("eudc.TtePath"), ";", ",");
        } else {
            logger.error("Property not found: eudc.TtePath");
            throwPropertyNotFoundException("eudc.TtePath");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (systemProp.getProperty("im.ForceSupport") != null) {//有設定
            // Splits on commas and drops repeats while keeping first-seen order: "a,b,a" gives [a,
            // b]. An empty value gives one empty entry, because split returns [""].
            imForceSupport = new Vector<String>();
            String[] arr = systemProp.getProperty("im.ForceSupport").split(",");
            for (String s : arr) {
                if (!imForceSupport.contains(s)) {
                    imForceSupport.add(s);
                }
            }
        } else {//沒設定
            // im.ForceSupport is the only system key that may be absent, so this branch logs a
            // warning and throws nothing.
            imForceSupport = new Vector<String>();
            logger.warn("Property not found: im.ForceSupport");
        }

        if (systemProp.getProperty("im.RegKey") != null) {
            imRegKey = Util.toMap(systemProp.getProperty("im.RegKey"), ";", ",");
        } else {
            logger.error("Property not found: im.RegKey");
            throwPropertyNotFoundException("im.RegKey");
        }
        if (systemProp.getProperty("im.RegValues") != null) {
            imRegValues = Util.toArrayMap(systemProp.getProperty("im.RegValues"), ";", ",");
        } else {
            logger.error("Property not found: im.RegValues");
            throwPropertyNotFoundException("im.RegValues");
        }
        if (systemProp.getProperty("im.TblPath") != null) {
            imTblPath = Util.toMap(systemProp.getProperty("im.TblPath"), ";", ",");
        } else {
            logger.error("Property not found: im.TblPath");
            throwPropertyNotFoundException("im.TblPath");
        }
        if (systemProp.getProperty("im.ims") != null) {
            ims = Util.toMap(systemProp.getProperty("im.ims"), ";", ",");
        } else {
            logger.error("Property not found: im.ims");
            throwPropertyNotFoundException("im.ims");
        }

    }

    /**
     * Reads system.prop with Properties.load(InputStream), which decodes ISO 8859-1, unlike the
     * UTF-8 reader used for user.prop.
     */
    private Properties readPropertyFile() {
        Properties systemProp = new Properties();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(systemPropFile);
            systemProp.load(fis);
        } catch (IOException e) {
            // load may have stored some entries before failing, so the table is cleared to make a
            // failed read look like an empty file rather than a partial one.
            systemProp.clear();
            logger.error(e.getMessage(), e);
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
                fis = null;
            }
        }
        return systemProp;
    }

    /**
     * Always throws; callers log a shorter message first, and the exception text is "Property not
     * found: " followed by the name given.
     */
    private void throwPropertyNotFoundException(String propertyName) throws PropertyNotFoundException {
        String message = String.format("Property not found: %s", propertyName);
        throw new PropertyNotFoundException(message);
    }

    // ========= ========= ========= ========= ========= ========= =========
    // ========= ========= ========= ========= ========= ========= =========

    /**
     * 讀取使用者設定
     */
    public final void loadUserProperties() {
        // Never throws for a missing or unreadable file: it falls back to an empty table, so every
        // key takes its default. It ends by calling refreshCache, so the getters reflect the new
        // values as soon as it returns.
        logger.debug("load user properties");

        Properties userProp = new Properties();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(userPropFile);
            // Read as UTF-8, the charset saveUserProperties writes with.
            userProp.load(new InputStreamReader(fis, "utf-8"));
        } catch (IOException e) {
            // This also catches the FileNotFoundException that loadProperties' else branch runs
            // into on purpose, and logs it only at info level.
            userProp.clear();
            logger.info(e.getMessage(), e);
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
                fis = null;
            }
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (userProp.getProperty("connect.Address") != null) {
            connectAddress = userProp.getProperty("connect.Address");
        } else {
            connectAddress = "0.0.0.1";
            logger.info("Property not found: connect.Address");
        }
        if (userProp.getProperty("connect.Port") != null) {
            connectPort = userProp.getProperty("connect.Port");
        } else {
            connectPort = "8080";
            logger.info("Property not found: connect.Port");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (userProp.getProperty("proxy.Enable") != null) {
            String s = userProp.getProperty("proxy.Enable");
            // "true" and "0" both give true, and so does any value ending in "0", such as "10".
            // "1", "false" or "" give false. saveUserProperties writes "0" for true, so a save
            // followed by a load keeps each flag.
            proxyEnable = s.equals("true") || s.endsWith("0") ? true : false;
        } else {
            proxyEnable = false;
            logger.info("Property not found: proxy.Enable");
        }
        if (userProp.getProperty("proxy.Address") != null) {
            proxyAddress = userProp.getProperty("proxy.Address");
        } else {
            proxyAddress = "";
            logger.info("Property not found: proxy.Address");
        }
        if (userProp.getProperty("proxy.Port") != null) {
            proxyPort = userProp.getProperty("proxy.Port");
        } else {
            proxyPort = "";
            logger.info("Property not found: proxy.Port");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (userProp.getProperty("proxy.AuthEnable") != null) {
            String s = userProp.getProperty("proxy.AuthEnable");
            proxyAuthEnable = s.equals("true") || s.endsWith("0") ? true : false;
        } else {
            proxyAuthEnable = false;
            logger.info("Property not found: proxy.AuthEnable");
        }
        if (userProp.getProperty("proxy.AuthUser") != null) {
            proxyAuthUser = userProp.getProperty("proxy.AuthUser");
        } else {
            proxyAuthUser = "";
            logger.info("Property not found: proxy.AuthUser");
        }
        if (userProp.getProperty("proxy.AuthPass") != null) {
            String s = userProp.getProperty("proxy.AuthPass");
            // The decoded bytes are turned into a String with the platform default charset, the
            // same charset saveUserProperties uses to get the bytes.
            proxyAuthPass = new String(Base64.decodeBase64(s));
        } else {
            proxyAuthPass = "";
            logger.info("Property not found: proxy.AuthPass");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (userProp.getProperty("update.Startup") != null) {
            String s = userProp.getProperty("update.Startup");
            updateStartup = s.equals("true") || s.endsWith("0") ? true : false;
        } else {
            updateStartup = false;
            logger.info("Property not found: update.Startup");
        }

        if (userProp.getProperty("update.Period") != null) {
            String s = userProp.getProperty("update.Period");
            updatePeriod = s.equals("true") || s.endsWith("0") ? true : false;
        } else {
            updatePeriod = false;
            logger.info("Property not found: update.Period");
        }
        if (userProp.getProperty("update.Hour") != null) {
            String s = userProp.getProperty("update.Hour");
            // An empty or non-numeric value throws NumberFormatException here and leaves the
            // remaining user fields and the cache unchanged.
            updateHour = Integer.valueOf(s);
        } else {
            updateHour = 0;//預設：凌晨0點
            logger.info("Property not found: update.Hour");
        }
        if (userProp.getProperty("update.Minute") != null) {
            String s = userProp.getProperty("update.Minute");
            updateMinute = Integer.valueOf(s);
        } else {
            updateMinute = 5;//預設：5分
            logger.info("Property not found: update.Minute");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (userProp.getProperty("build.Version") != null) {
            buildVersion = userProp.getProperty("build.Version");
        } else {
            buildVersion = "0";
            logger.info("Property not found: build.Version");
        }

        // ========= ========= ========= ========= ========= ========= =========

        if (userProp.getProperty("group.List") != null) {//有設定
            // Splits on commas and skips duplicates, keeping first-seen order: "a,b,a" gives [a,
            // b].
            groupList = new Vector<String>();
            String[] arr = userProp.getProperty("group.List").split(",");
            for (String s : arr) {
                if (!groupList.contains(s)) {
                    groupList.add(s);
                }
            }
        } else {//沒設定
            // The fallback list holds only "default", matching the default of group.InUse.
            groupList = new Vector<String>();
            groupList.add("default");
            logger.info("Property not found: group.List");
        }

        if (userProp.getProperty("group.InUse") != null) {
            groupInUse = userProp.getProperty("group.InUse");
        } else {
            groupInUse = "default";
            logger.info("Property not found: group.InUse");
        }

        // ========= ========= ========= ========= ========= ========= =========

        refreshCache();
    }

    /**
     * Rewrites user.prop from the public user fields, not from the cache, and returns false if an
     * IOException happens during the write. The cache is left alone; call refreshCache to publish
     * edited fields to the getters.
     */
    public final boolean saveUserProperties() {
        logger.debug("save user properties");

        boolean isSaveDone = true;

        // A LinkedHashMap keeps insertion order, so the keys are written in the order they are put
        // here.
        LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
        properties.put("connect.Address", connectAddress);
        properties.put("connect.Port", connectPort);

        // Writes "0" for true and "1" for false, the encoding loadUserProperties reads back as
        // true and false.
        properties.put("proxy.Enable", proxyEnable ? "0" : "1");
        properties.put("proxy.Address", proxyAddress);
        properties.put("proxy.Port", proxyPort);

        properties.put("proxy.AuthEnable", proxyAuthEnable ? "0" : "1");
        properties.put("proxy.AuthUser", proxyAuthUser);
        // Encoded with the platform default charset and stored as Base64, which loadUserProperties
        // decodes.
        properties.put("proxy.AuthPass", Base64.encodeBase64String(proxyAuthPass.getBytes()));

        properties.put("update.Startup", updateStartup ? "0" : "1");
        properties.put("update.Period", updatePeriod ? "0" : "1");
        properties.put("update.Hour", String.valueOf(updateHour));
        properties.put("update.Minute", String.valueOf(updateMinute));

        properties.put("build.Version", String.valueOf(buildVersion));

        StringBuffer sb = new StringBuffer();

        // Joins the groups with commas, for example [default, work] becomes "default,work", which
        // loadUserProperties splits back into the same list.
        sb.setLength(0);
        for (String s : groupList) {
            sb.append(s).append(",");
        }
        // Removes the trailing comma. This runs outside the try block and needs groupList to hold
        // at least one entry, which loadUserProperties always supplies.
        sb.setLength(sb.length() - 1);
        properties.put("group.List", sb.toString().trim());

        properties.put("group.InUse", groupInUse);

        BufferedWriter bw = null;

        try {

            // Truncates and recreates user.prop, writing UTF-8 to match the reader in
            // loadUserProperties.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(userPropFile), "utf-8"));
            // A leading "#" makes Properties.load treat the timestamp line as a comment.
            bw.write("# " + (new Date()).toString());
            bw.newLine();

            for (String key : properties.keySet()) {
                String value = properties.get(key);
                // A backslash is escaped, since Properties.load reads it as the start of an escape.
                bw.write(key + "=" + value.replace("\\", "\\\\"));
                bw.newLine();
                // Flushes after each line, so if a later write fails, the entries already written
                // stay in the file.
                bw.flush();
            }
        } catch (IOException e) {
            // Only I/O errors are reported through the return value. Exceptions thrown before the
            // try block propagate to the caller.
            isSaveDone = false;
            logger.warn(e.getMessage(), e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                }
            }
            bw = null;
        }

        // The file is closed in the finally block, whether or not the write succeeded.
        return isSaveDone;
    }

    // ========= ========= ========= ========= ========= ========= =========
    // ========= ========= ========= ========= ========= ========= =========

    /**
     * 系統設定：用於判定僅安裝及解除安裝EUDC
     */
    public boolean isEudcOnly() {
        // Requires loadSystemProperties to have run; modeSelection is null before that.
        return modeSelection.equals(eudcOnly);
    }

    /**
     * 更新cache
     */
    public final synchronized void refreshCache() {
        // Requires the public user fields to be set, as loadUserProperties does, because
        // connectPort.length() and the groupList copy assume non-null values. Being synchronized,
        // it cannot interleave with the getters.
        logger.debug("refresh config cache");

        // ========= ========= ========= ========= ========= ========= =========

        _connectAddress = connectAddress;
        // Empty ports are replaced only in the cache: an empty connectPort becomes "8080" and an
        // empty proxyPort becomes "0". The public fields, and so the saved file, keep the empty
        // text.
        _connectPort = connectPort.length() > 0 ? connectPort : "8080";

        // ========= ========= ========= ========= ========= ========= =========

        _proxyEnable = proxyEnable;
        _proxyAddress = proxyAddress;
        _proxyPort = proxyPort.length() > 0 ? proxyPort : "0";

        _proxyAuthEnable = proxyAuthEnable;
        _proxyAuthUser = proxyAuthUser;
        _proxyAuthPass = proxyAuthPass;

        // ========= ========= ========= ========= ========= ========= =========

        _updateStartup = updateStartup;
        _updatePeriod = updatePeriod;
        _updateHour = updateHour;
        _updateMinute = updateMinute;

        // ========= ========= ========= ========= ========= ========= =========

        _buildVersion = buildVersion;

        // ========= ========= ========= ========= ========= ========= =========

        if (_groupList == null) {
            // The same Vector instance is reused across refreshes, so a reference returned earlier
            // by get_groupList sees every later refresh.
            _groupList = new Vector<String>();
        }
        // Copies the elements rather than sharing groupList, so later edits to the public list
        // stay out of the cache until the next refresh.
        _groupList.clear();
        _groupList.addAll(groupList);
        _groupInUse = groupInUse;
    }

    /**
     * Each getter is synchronized on the instance, so the value it returns comes from a completed
     * refreshCache.
     */
    public final synchronized String get_connectAddress() {
        return _connectAddress;
    }

    public final synchronized String get_connectPort() {
        return _connectPort;
    }

    public final synchronized boolean is_proxyEnable() {
        return _proxyEnable;
    }

    public final synchronized String get_proxyAddress() {
        return _proxyAddress;
    }

    public final synchronized String get_proxyPort() {
        return _proxyPort;
    }

    public final synchronized boolean is_proxyAuthEnable() {
        return _proxyAuthEnable;
    }

    public final synchronized String get_proxyAuthUser() {
        return _proxyAuthUser;
    }

    /**
     * Returns the decoded plain text, not the Base64 form stored in user.prop.
     */
    public final synchronized String get_proxyAuthPass() {
        return _proxyAuthPass;
    }

    public final synchronized boolean is_updateStartup() {
        return _updateStartup;
    }

    public final synchronized boolean is_updatePeriod() {
        return _updatePeriod;
    }

    public final synchronized int get_updateHour() {
        return _updateHour;
    }

    public final synchronized int get_updateMinute() {
        return _updateMinute;
    }

    public final synchronized String get_buildVersion() {
        return _buildVersion;
    }

    public final synchronized Vector<String> get_groupList() {
        // Returns the cache Vector itself, not a copy. refreshCache clears and refills this same
        // object later.
        return _groupList;
    }

    public final synchronized String get_groupInUse() {
        return _groupInUse;
    }

    // ========= ========= ========= ========= ========= ========= =========
    // ========= ========= ========= ========= ========= ========= =========

    /**
     * 顯示所有設定
     */
    public final void showProperties() {
        // Requires both load methods to have run, since the helpers iterate maps that are null
        // until then.
        showServerProperties();
        showClientProperties();
        showFontProperties();
        showInputMethodProperties();
        showUserProperties();
        showOSProperties();
    }

    private final void showServerProperties() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append("　======[Server Property]===============================\n");
        sb.append("　server.Root: ").append(serverRoot).append("\n");
        sb.append("　server.Build: ").append(serverBuild).append("\n");
        sb.append("　server.TtePath: ").append(serverTtePath).append("\n");
        sb.append("　server.TblPath: ").append(serverTblPath).append("\n");
        sb.append("　server.CheckVersion: ").append(serverCheckVersion).append("\n");
        sb.append("　server.CheckBuild: ").append(serverCheckBuild).append("\n");
        sb.append("　server.ReportLog: ").append(serverReportLog).append("\n");
        sb.append("　======================================================\n");
        logger.debug(sb.toString());
    }

    private final void showClientProperties() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");

        sb.append("　======[Client Property]===============================\n");
        sb.append("　mode.Selection: ").append(modeSelection).append("\n");
        sb.append("　mode.FontGroup:\n");
        // modeFontGroup has one key after a successful load, so this prints the selected mode and
        // its font list.
        for (String key : modeFontGroup.keySet()) {
            sb.append("　　").append(key).append(" :\n");
            for (String value : modeFontGroup.get(key)) {
                sb.append("　　　").append(value).append("\n");
            }
        }
        sb.append("　mode.ImGroup:\n");
        for (String key : modeImGroup.keySet()) {
            sb.append("　　").append(key).append(" :\n");
            for (String value : modeImGroup.get(key)) {
                sb.append("　　　").append(value).append("\n");
            }
        }
        sb.append("　======================================================\n");
        sb.append("　client.BaseDir: ").append(clientBaseDir).append("\n");
        sb.append("　client.WorkDir: ").append(clientWorkDir).append("\n");
        sb.append("　client.TempDir: ").append(clientTempDir).append("\n");
        sb.append("　client.TemplateDir: ").append(clientTemplateDir).append("\n");
        sb.append("　client.EudcDir: ").append(clientEudcDir).append("\n");
        sb.append("　client.TblDir:  ").append(clientTblDir).append("\n");
        sb.append("　======================================================\n");
        logger.debug(sb.toString());
    }

    private final void showFontProperties() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append("　======[Font Property]=================================\n");
        sb.append("　font.Text:\n");
        for (String key : fontText.keySet()) {
            sb.append("　　").append(key).append(" -> ").append(fontText.get(key)).append("\n");
        }
        sb.append("　======================================================\n");
        sb.append("　font.Template:\n");
        for (String key : fontTemplate.keySet()) {
            sb.append("　　").append(key).append(" -> ").append(fontTemplate.get(key)).append("\n");
        }
        sb.append("　======================================================\n");
        sb.append("　font.SrcPath:\n");
        for (String key : fontSrcPath.keySet()) {
            sb.append("　　").append(key).append(" -> ").append(fontSrcPath.get(key)).append("\n");
        }
        sb.append("　======================================================\n");

        sb.append("　eudc.RegKey:\n");
        for (String key : eudcRegKey.keySet()) {
            sb.append("　　").append(key).append(" -> ").append(eudcRegKey.get(key)).append("\n");
        }
        sb.append("　eudc.RegValues:\n");
        for (String key : eudcRegValues.keySet()) {
            sb.append("　　").append(key).append(" :\n");
            for (String value : eudcRegValues.get(key)) {
                sb.append("　　　").append(value).append("\n");
            }
        }
        sb.append("　======================================================\n");
        sb.append("　eudc.TtePath:\n");
        for (String key : eudcTtePath.keySet()) {
            sb.append("　　").append(key).append(" -> ").append(eudcTtePath.get(key)).append("\n");
        }
        sb.append("　======================================================\n");
        logger.debug(sb.toString());
    }

    private final void showInputMethodProperties() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append("　======[InputMethod Property]==========================\n");

        sb.append("　im.ForceSupport:\n");
        for (String value : imForceSupport) {
            sb.append("　　").append(value).append("\n");
        }
        sb.append("　======================================================\n");
        sb.append("　im.RegKey:\n");
        for (Object key : imRegKey.keySet()) {
            // imRegKey and imTblPath are printed with a tab before the arrow, unlike the font
            // tables.
            sb.append("　　").append(key).append("\t-> ").append(imRegKey.get(key)).append("\n");
        }
        sb.append("　im.RegValues:\n");
        for (String key : imRegValues.keySet()) {
            sb.append("　　").append(key).append(" :\n");
            for (String value : imRegValues.get(key)) {
                sb.append("　　　").append(value).append("\n");
            }
        }
        sb.append("　======================================================\n");
        sb.append("　im.TblPath:\n");
        for (Object key : imTblPath.keySet()) {
            sb.append("　　").append(key).append("\t-> ").append(imTblPath.get(key)).append("\n");
        }
        sb.append("　======================================================\n");
        sb.append("　im.ims:\n");
        for (String key : ims.keySet()) {
            sb.append("　　").append(key).append("\t-> ").append(ims.get(key)).append("\n");
        }
        sb.append("　======================================================\n");
        logger.debug(sb.toString());
    }

    private final void showUserProperties() {
        StringBuffer sb = new StringBuffer();

        sb.append("\n======[User Property]=================================\n");
        sb.append("connect.Address:  ").append(connectAddress).append("\n");
        sb.append("connect.Port:     ").append(connectPort).append("\n");

        sb.append("======================================================\n");
        sb.append("proxy.Enable:     ").append(proxyEnable).append("\n");
        sb.append("proxy.Address:    ").append(proxyAddress).append("\n");
        sb.append("proxy.Port:       ").append(proxyPort).append("\n");
        sb.append("proxy.AuthEnable: ").append(proxyAuthEnable).append("\n");
        sb.append("proxy.AuthUser:   ").append(proxyAuthUser).append("\n");
        // The proxy password is masked and never written to the log.
        sb.append("proxy.AuthPass:   ").append("******").append("\n");

        sb.append("======================================================\n");
        sb.append("update.Startup:   ").append(updateStartup).append("\n");
        sb.append("update.Period:    ").append(updatePeriod).append("\n");
        sb.append("update.Hour:      ").append(updateHour).append("\n");
        sb.append("update.Minute:    ").append(updateMinute).append("\n");

        sb.append("======================================================\n");
        sb.append("build.Version:    ").append(buildVersion).append("\n");

        sb.append("======================================================\n");
        sb.append("group.List:\n");
        for (String value : groupList) {
            sb.append("　").append(value).append("\n");
        }
        sb.append("======================================================\n");
        sb.append("group.InUse:      ").append(groupInUse).append("\n");

        sb.append("======================================================\n");
        logger.debug(sb.toString());
    }

    /**
     * Public and independent of loading. It logs every JVM system property and environment
     * variable at debug level.
     */
    public final void showOSProperties() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append("======================================================\n");
        sb.append("System Properties:\n");
        sb.append("======================================================\n");
        // Reads the live System.getProperties() table, so the log shows values as they are at call
        // time.
        Properties sysProp = System.getProperties();
        for (Object key : sysProp.keySet()) {
            sb.append(key + " => " + sysProp.get(key) + "\n");
        }
        sb.append("======================================================\n");
        sb.append("System Properties [END]\n");
        sb.append("======================================================\n\n\n");
        sb.append("======================================================\n");
        sb.append("System Enviroment Properties:\n");
        sb.append("======================================================\n");
        Map<String, String> sysEnv = System.getenv();
        for (Object key : sysEnv.keySet()) {
            sb.append(key + " => " + sysEnv.get(key) + "\n");
        }
        sb.append("======================================================\n");
        sb.append("System Enviroment Properties [END]\n");
        sb.append("======================================================\n");
        logger.debug(sb.toString());
    }
}
