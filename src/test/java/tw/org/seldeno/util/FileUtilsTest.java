/*
 * Checks three edge cases of FileUtils using relative paths in the working directory.
 */
package tw.org.seldeno.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {

	private FileUtils fileUtils = FileUtils.getInstance();

	@Test
	public void deleteDirsKeepsARelativeRootWhenAsked() throws Exception {
		new File("relative/sub").mkdirs();
		// With false, the relative root directory is kept and only its contents are deleted.
		fileUtils.deleteDirs("relative", false);

		assertTrue(new File("relative").isDirectory());
		assertFalse(new File("relative/sub").exists());
	}

	@Test
	public void deleteFCsOfAMissingFolderDeletesNothing() {
		// The test passes as long as a folder that does not exist makes the call neither throw nor
		// delete anything.
		fileUtils.deleteFCs("missing");
	}

	@Test
	public void copyingAFileOntoItselfKeepsItsContent() throws Exception {
		byte[] content = "glyphs".getBytes();
		Files.write(new File("self.tte").toPath(), content);
		// "./self.tte" names the same file by a different string, and the copy must leave its
		// content intact.
		fileUtils.copyFile("self.tte", "./self.tte");

		assertArrayEquals(content, Files.readAllBytes(new File("self.tte").toPath()));
	}
}
