package tw.org.seldeno.component.ime;

import java.util.Map;

/**
 * Contract for editing stroke tables per IME key: open a table with initImeTable, change strokes
 * of a character code, then write all tables with saveTableFiles.
 */
public interface TablePacker {

    /**
     * @param aKey IME code
     */
    public abstract void initImeTable(String aKey) throws Exception;

    /**
     * @param aKey
     * @param aCode
     * @throws Exception 
     */
    public abstract void resetStroke(String aKey, String aCode) throws Exception;

    /**
     * @param aKey
     * @param aCode
     * @param aStroke
     * @throws Exception 
     */
    public abstract void addStroke(String aKey, String aCode, String aStroke) throws Exception;

    /**
     * @param aKey
     * @param aCode
     * @param aStroke
     * @throws Exception 
     */
    @Deprecated
    public abstract void removeStroke(String aKey, String aCode, String aStroke) throws Exception;

    /**
     * @param aKey
     * @param aCode
     * @param aStroke
     * @throws Exception 
     */
    @Deprecated
    public abstract void updateStroke(String aKey, String aCode, String aStroke) throws Exception;

    /**
     * @return 
     */
    public abstract Map<String, String> saveTableFiles() throws Exception;

}
