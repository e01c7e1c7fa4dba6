package tw.org.seldeno.ime.tbl;

/**
 * The table of a CMEX_* input method.
 */
public class CmexImeTable extends ImeTable {
}
