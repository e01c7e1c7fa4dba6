/*
 * Abstract base giving each table subclass its own ImeTableHandler, created with the object and
 * never replaced.
 */
package tw.org.seldeno.ime.tbl;

import tw.org.seldeno.ime.handler.ImeTableHandler;

/**
 * 輸入法對照表
 */
public abstract class ImeTable {

	private ImeTableHandler handler = new ImeTableHandler();

	public ImeTableHandler getHandler() {
		return handler;
	}
}
