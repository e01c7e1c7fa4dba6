/*
 * Keeps headers and strokes in insertion-ordered maps, fills them from a stream with loadImeTable
 * or from setupHeader, edits strokes through key() so subclasses can change how words are grouped,
 * and writes both back with saveToStream. Loaded stroke lines go straight to add() without key(),
 * so any key prefix a subclass adds must already appear in the file.
 */
package tw.org.seldeno.ime.handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads, edits and writes one table: UTF-8 text, a line "#name TAB keys TAB symbols" per header,
 * then a line "word TAB stroke" per stroke.
 */
public class ImeTableHandler {

	private static final String CHARSET = "utf-8";
	private static final String HEADER = "#";

	private Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * strokes of each word, in the order they were added
	 */
	private Map<String, List<String>> strokes = new LinkedHashMap<String, List<String>>();

	public void setupHeader(Map<String, String> header) {
		headers.putAll(header);
	}

	public void loadImeTable(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, CHARSET));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.startsWith(HEADER)) {
				// A header line needs a tab; without one indexOf gives -1 and substring throws.
				int tab = line.indexOf('\t');
				headers.put(line.substring(1, tab), line.substring(tab + 1));
			} else if (line.length() > 0) {
				// lastIndexOf keeps every tab before the stroke in the key, so a line "IME TAB
				// word TAB stroke" loads under the key "IME TAB word".
				int tab = line.lastIndexOf('\t');
				add(line.substring(0, tab), line.substring(tab + 1));
			}
		}
	}

	public void resetStroke(String word) {
		strokes.remove(key(word));
	}

	public void addStroke(String word, String stroke) {
		add(key(word), stroke);
	}

	public void deleteStroke(String word, String stroke) {
		List<String> list = strokes.get(key(word));
		if (list != null) {
			// Removes one occurrence; an emptied list stays in the map and simply writes no lines.
			list.remove(stroke);
		}
	}

	public void saveToStream(OutputStream os) throws IOException {
		Writer writer = new OutputStreamWriter(os, CHARSET);
		for (String name : headers.keySet()) {
			writer.write(HEADER + name + "\t" + headers.get(name) + "\n");
		}
		for (String key : strokes.keySet()) {
			for (String stroke : strokes.get(key)) {
				writer.write(key + "\t" + stroke + "\n");
			}
		}
		writer.flush();
	}

	/**
	 * The key a word's strokes are kept under.
	 */
	protected String key(String word) {
		return word;
	}

	private void add(String key, String stroke) {
		List<String> list = strokes.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			strokes.put(key, list);
		}
		// A repeated stroke is dropped, so each stroke appears once per key.
		if (!list.contains(stroke)) {
			list.add(stroke);
		}
	}
}
