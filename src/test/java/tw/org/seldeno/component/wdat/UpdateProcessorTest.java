/*
 * Writes a word folder whose header.list names cns 15-2121, but whose 15-2121.wdat holds a
 * serialized java.io.File instead of a word. It expects importWdats to refuse that file with
 * InvalidClassException.
 */
package tw.org.seldeno.component.wdat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class UpdateProcessorTest {

	@Test(expected = InvalidClassException.class)
	public void aWordDataFileHoldingAnotherClassIsRefused() throws Exception {
		File dir = new File("temp/other");
		dir.mkdirs();
		// A header line is the action, a TAB, the hex code, a TAB and the cns.
		Files.write(new File(dir, "header.list").toPath(), "add\tE000\t15-2121\n".getBytes(StandardCharsets.UTF_8));
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(dir, "15-2121.wdat")));
		oos.writeObject(new File("15-2121"));
		oos.close();

		new UpdateProcessor().importWdats(dir);
	}
}
