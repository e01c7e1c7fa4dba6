/*
 * Checked exception whose message names the rejected input method constant.
 */
package tw.org.seldeno.ime;

public class InvalidImeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidImeException(Ime ime) {
		super("Invalid Ime: " + ime);
	}
}
