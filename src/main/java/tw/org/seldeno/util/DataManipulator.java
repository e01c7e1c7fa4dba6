package tw.org.seldeno.util;

public class DataManipulator {
	
	private DataManipulator(){}
	
	/**
	 * The low length bytes of value, most significant first when bigEndian is set.
	 */
	public static byte[] bytes(int value, int length, boolean bigEndian) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			byte b = (byte) (value >>> (8 * i));
			bytes[bigEndian ? length - 1 - i : i] = b;
		}
		return bytes;
	}
}
