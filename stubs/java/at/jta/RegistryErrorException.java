/*
 * Stand-in for the Windows registry library (stubs/, see README.md): a failed registry access.
 */
package at.jta;

public class RegistryErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public RegistryErrorException(String message) {
        super(message);
    }
}
