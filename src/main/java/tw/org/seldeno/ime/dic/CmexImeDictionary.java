package tw.org.seldeno.ime.dic;

import tw.org.seldeno.ime.handler.ImeDictionaryHandler;

/**
 * The dictionary that the CMEX input methods share.
 */
public class CmexImeDictionary {

	private ImeDictionaryHandler handler = new ImeDictionaryHandler();

	public ImeDictionaryHandler getHandler() {
		return handler;
	}
}
