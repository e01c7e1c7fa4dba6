/*
 * Stand-in for the Windows registry library (stubs/, see README.md): an open registry key, named
 * by its full path.
 */
package at.jta;

public class Key {

    private final String path;

    Key(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }
}
