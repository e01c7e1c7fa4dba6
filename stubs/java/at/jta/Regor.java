/*
 * Stand-in for the Windows registry library (stubs/, see README.md). Keys and their string and
 * DWORD values are kept in the plain text file registry.txt in the working directory: a line
 * "[key path]" per key, then a line "name=REG_SZ:value" or "name=REG_DWORD:value" per value. The
 * file is read when a Regor is created and written on each change.
 */
package at.jta;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Regor {

    public static final Key HKEY_CURRENT_USER = new Key("HKEY_CURRENT_USER");

    private static final File FILE = new File("registry.txt");

    private final Map<String, Map<String, String>> keys = new TreeMap<String, Map<String, String>>();

    public Regor() throws RegistryErrorException {
        try {
            if (FILE.exists()) {
                Map<String, String> values = null;
                for (String line : Files.readAllLines(FILE.toPath(), StandardCharsets.UTF_8)) {
                    if (line.startsWith("[")) {
                        values = new TreeMap<String, String>();
                        keys.put(line.substring(1, line.length() - 1), values);
                    } else if (line.contains("=") && values != null) {
                        int split = line.indexOf('=');
                        values.put(line.substring(0, split), line.substring(split + 1));
                    }
                }
            }
        } catch (IOException e) {
            throw new RegistryErrorException(e.getMessage());
        }
    }

    /**
     * @return the key, or null when it was never created
     */
    public Key openKey(Key key, String subKey) throws RegistryErrorException {
        String path = key.getPath() + "\\" + subKey;
        return keys.containsKey(path) ? new Key(path) : null;
    }

    public Key createKey(Key key, String subKey) throws RegistryErrorException {
        String path = key.getPath() + "\\" + subKey;
        if (!keys.containsKey(path)) {
            keys.put(path, new TreeMap<String, String>());
            save();
        }
        return new Key(path);
    }

    public void closeKey(Key key) throws RegistryErrorException {
    }

    public void saveValue(Key key, String name, String value) throws RegistryErrorException {
        put(key, name, "REG_SZ:" + value);
    }

    public void saveDword(Key key, String name, String value) throws RegistryErrorException {
        put(key, name, "REG_DWORD:" + value);
    }

    /**
     * Deleting a value that isn't there changes nothing.
     */
    public void deleteEntry(Key key, String name) throws RegistryErrorException {
        if (values(key).remove(name) != null) {
            save();
        }
    }

    private void put(Key key, String name, String value) throws RegistryErrorException {
        values(key).put(name, value);
        save();
    }

    private Map<String, String> values(Key key) throws RegistryErrorException {
        Map<String, String> values = keys.get(key.getPath());
        if (values == null) {
            throw new RegistryErrorException("no such key: " + key.getPath());
        }
        return values;
    }

    private void save() throws RegistryErrorException {
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, Map<String, String>> key : keys.entrySet()) {
            lines.add("[" + key.getKey() + "]");
            for (Map.Entry<String, String> value : key.getValue().entrySet()) {
                lines.add(value.getKey() + "=" + value.getValue());
            }
        }
        try {
            Files.write(FILE.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RegistryErrorException(e.getMessage());
        }
    }
}
