package tw.org.seldeno.ime;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers a new table starts with: the input method's name, then its keys, a tab, and the
 * symbol of each key.
 */
public class DefaultHeaderFectory {

	private static final String PHONETIC = "1qaz2wsx3edc4rfv5tgb6yhn7ujm8ik,9ol.0p;/-\t"
			+ "ㄅㄆㄇㄈㄉㄊㄋㄌˇㄍㄎㄏˋㄐㄑㄒㄓㄔㄕㄖˊㄗㄘㄙ˙ㄧㄨㄩㄚㄛㄜㄝㄞㄟㄠㄡㄢㄣㄤㄥㄦ";
	private static final String CHANGJIE = "abcdefghijklmnopqrstuvwxyz\t日月金木水火土竹戈十大中一弓人心手口尸廿山女田難卜重";
	private static final String DIGITS = "0123456789\t０１２３４５６７８９";
	private static final String HEX = "0123456789abcdef\t０１２３４５６７８９ＡＢＣＤＥＦ";

	public Map<String, String> getTableHeaderMap(Ime ime) {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		String strokes;
		switch (ime) {
		case WIN_PHONETIC:
		case WIN_NEW_PHONETIC:
		case CMEX_PHONETIC:
			strokes = PHONETIC;
			break;
		case CMEX_TCC:
			strokes = DIGITS;
			break;
		case CMEX_EUC:
			strokes = HEX;
			break;
		default:
			strokes = CHANGJIE;
		}
		headers.put(ime.getName(), strokes);
		return headers;
	}
}
