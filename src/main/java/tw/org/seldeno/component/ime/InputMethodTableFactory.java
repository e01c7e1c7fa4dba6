/*
 * Creates IME table objects by choosing the concrete table class from the Ime value.
 * createInputMethodTable fills a new table with the default header for that IME.
 * loadInputMethodTable fills it from a file instead. Both go through makeInputMethodTable, so an
 * unsupported Ime fails the same way in each.
 */
package tw.org.seldeno.component.ime;

import java.io.FileInputStream;
import java.util.Map;

import org.apache.log4j.Logger;

import tw.org.seldeno.ime.DefaultHeaderFectory;
import tw.org.seldeno.ime.Ime;
import tw.org.seldeno.ime.InvalidImeException;
import tw.org.seldeno.ime.handler.ImeTableHandler;
import tw.org.seldeno.ime.tbl.CmexImeTable;
import tw.org.seldeno.ime.tbl.ImeTable;
import tw.org.seldeno.ime.tbl.WinImeTable;

public class InputMethodTableFactory {
    
    private final static Logger logger = Logger
            .getLogger(InputMethodTableFactory.class);
    
    private DefaultHeaderFectory factory = new DefaultHeaderFectory();
    
    /**
     * @param ime
     * @return 
     */
    public ImeTable createInputMethodTable(Ime ime) throws InvalidImeException {
        // Header map comes from DefaultHeaderFectory for this IME and is set on the table's
        // handler before the table is returned.
        ImeTable table = makeInputMethodTable(ime);
        ImeTableHandler handler = table.getHandler();
        Map<String, String> header = factory.getTableHeaderMap(ime);
        handler.setupHeader(header);
        logger.debug("createTable: " + ime.name());
        return table;
    }

    /**
     * @param ime
     * @return
     * @throws InvalidImeException
     */
    private ImeTable makeInputMethodTable(Ime ime) throws InvalidImeException {
        ImeTable table;
        // The four WIN_* values map to WinImeTable and the four CMEX_* values to CmexImeTable.
        switch (ime) {
        case WIN_PHONETIC: 
        case WIN_CHANGJIE:
        case WIN_NEW_PHONETIC: 
        case WIN_NEW_CHANGJIE: 
            table = new WinImeTable();
            break;
        case CMEX_CHANGJIE:
        case CMEX_PHONETIC:
        case CMEX_TCC:
        case CMEX_EUC:
            table = new CmexImeTable();
            break;
        // Any other Ime value throws InvalidImeException before a table or file is touched.
        default:
            throw new InvalidImeException(ime); 
        }
        return table;
    }

    /**
     * @param aIme
     * @param filePath
     * @return
     * @throws Exception 
     */
    public ImeTable loadInputMethodTable(Ime aIme, String filePath) throws Exception {
        // No default header is set here; the header comes from the loaded file, and the stream is
        // closed in finally even if loading fails.
        ImeTable table = makeInputMethodTable(aIme);
        ImeTableHandler handler = table.getHandler();
        FileInputStream fis = new FileInputStream(filePath);
        try {
            handler.loadImeTable(fis);
        } finally {
            fis.close();
        }
        logger.debug("loadTable: " + filePath);
        return table;
    }

}
