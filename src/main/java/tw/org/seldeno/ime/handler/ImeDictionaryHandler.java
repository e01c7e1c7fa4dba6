package tw.org.seldeno.ime.handler;

import tw.org.seldeno.ime.Ime;

/**
 * A table whose strokes each belong to the input method that was current when they were added: a
 * stroke line is "IME TAB word TAB stroke".
 */
public class ImeDictionaryHandler extends ImeTableHandler {

	private Ime currentIme;

	public void setCurrentIme(Ime ime) {
		currentIme = ime;
	}

	@Override
	protected String key(String word) {
		return currentIme.name() + "\t" + word;
	}
}
