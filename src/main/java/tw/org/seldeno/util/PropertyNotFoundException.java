/*
 * Checked exception that carries only a message, for a property that could not be found.
 */
package tw.org.seldeno.util;

/**
 * 
 * 找不到屬性時的例外
 *
 */
public class PropertyNotFoundException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public PropertyNotFoundException(String message) {
		super(message);
	}
	
}
