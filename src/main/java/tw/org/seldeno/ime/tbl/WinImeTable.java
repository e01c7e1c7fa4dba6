package tw.org.seldeno.ime.tbl;

/**
 * The table of a WIN_* input method.
 */
public class WinImeTable extends ImeTable {
}
