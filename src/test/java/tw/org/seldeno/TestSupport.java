package tw.org.seldeno;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tw.org.seldeno.main.FontClient;

/**
 * Helpers for the tests, which run in target/run, a copy of the run layout.
 */
public class TestSupport {

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Points conf/user.prop at the update server on this port and lays out eudc/ and work/, as
	 * the README's setup step does.
	 */
	public static void prepareRun(int port) throws IOException {
		String prop = read("conf/user.prop").replaceAll("connect.Port=\\d*", "connect.Port=" + port);
		Files.write(new File("conf/user.prop").toPath(), prop.getBytes(StandardCharsets.UTF_8));
		new File("eudc").mkdirs();
		new File("work").mkdirs();
	}

	/**
	 * Runs FontClient.main and gives what it printed to System.out and System.err.
	 */
	public static String run(String... args) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(bytes, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		try {
			FontClient.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString("UTF-8");
	}

	/**
	 * The first component of that type below the container that shows the text, if any is given.
	 */
	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null || text.equals(textOf(component)))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Component component) {
		try {
			return (String) component.getClass().getMethod("getText").invoke(component);
		} catch (Exception e) {
			return null;
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}
}
