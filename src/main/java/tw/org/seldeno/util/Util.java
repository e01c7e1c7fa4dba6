/*
 * Static helpers that turn arrays and delimited strings into collections, read a stream into text,
 * sleep without a checked interrupt, and turn a hexadecimal code point into its character.
 */
package tw.org.seldeno.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Util {
	
	private Util(){}
	
	public static List<String> arr2list(String[] arr) {
		
		List<String> l = new ArrayList<String>();
		if (arr == null || arr.length <= 0) {
			return l;
		}
		
		for (String s : arr) {
			l.add(s);
		}
		
		return l;
	}
	
	/**
	 * An IOException is swallowed and gives an empty string, which discards any text read so far.
	 */
	public static String writeToString(InputStream is) {
		String string = "";
		try {
			string =  tryWriteToString(is);
		} catch (IOException e) {}
		
		return string;
	}
	
	private static String tryWriteToString(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStreamReader isReader = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isReader);
		String output = null;
		// readLine strips line terminators, so the lines are joined with no separator. Bytes are
		// encoded and decoded with the platform default charset.
		while((output = br.readLine()) != null) {
			baos.write(output.getBytes());
		}
		br.close();
		baos.close();
		
		return baos.toString();
	}
	
	/**
	 * Both separators are regular expressions passed to String.split. Example: "a=1;b=2" with ";"
	 * and "=" gives {a=1, b=2} in input order, with keys and values trimmed. A token without the
	 * sub-separator throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last
	 * value.
	 */
	public static final Map<String, String> toMap(String propStr, String main_split, String sub_split) {
		String[] token = propStr.split(main_split);
		return array2Map(token, sub_split);
	}
	
	private static final Map<String, String> array2Map(String[] arr, String split) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for(String s : arr) {
			String[] s_token = s.split(split);
			map.put(s_token[0].trim(), s_token[1].trim());
		}
		return map;
	}
	
	public static final Map<String, String[]> toArrayMap(String propStr, String main_split, String sub_split) {
		String[] token = propStr.split(main_split);
		return array2ArrayMap(token, sub_split);
	}
	
	/**
	 * A TreeMap sorts the keys, and keys are not trimmed. "k,x,y" split on "," maps k to [x, y],
	 * and a token with no separator maps to an empty array.
	 */
	private static final Map<String, String[]> array2ArrayMap(String[] arr, String split) {
		SortedMap<String, String[]> map = new TreeMap<String, String[]>();
		for(String line : arr) {
			String[] sub_tokens = line.split(split);
			String key = sub_tokens[0];
			String[] values = new String[sub_tokens.length-1];
			for(int i=0; i<values.length; i++) {
				values[i] = sub_tokens[i+1];
			}
			map.put(key, values);
		}
		return map;
	}
	
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {}
	}
	
	/**
	 * Parses ucs as hexadecimal, so a non-hex string throws NumberFormatException. It then decodes
	 * the bytes from DataManipulator.bytes as UTF-32BE.
	 */
	public static String convertUcsToWord(String ucs) throws UnsupportedEncodingException {
		byte[] bytes = DataManipulator.bytes(Integer.parseInt(ucs, 16),4, true);
		String word = new String(bytes, "UTF-32BE");
		return word;
	}
}
