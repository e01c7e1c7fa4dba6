/*
 * Checks that AppConfig saves and reloads conf/user.prop. The file's bytes are kept before each
 * test and written back after it, because the tests change or delete the file.
 */
package tw.org.seldeno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AppConfigTest {

	private byte[] userProp;

	@Before
	public void keepUserProp() throws Exception {
		userProp = Files.readAllBytes(new File("conf/user.prop").toPath());
	}

	@After
	public void restoreUserProp() throws Exception {
		Files.write(new File("conf/user.prop").toPath(), userProp);
	}

	@Test
	public void aBackslashAndChineseSurviveSaveAndReload() throws Exception {
		AppConfig config = AppConfig.getInstance();
		config.loadProperties();
		// The value mixes Chinese characters with a backslash, and both must survive a save and a
		// reload.
		config.proxyAuthUser = "網域\\user";
		config.saveUserProperties();

		config.loadProperties();
		assertEquals("網域\\user", config.get_proxyAuthUser());
	}

	@Test
	public void withoutUserPropTheDefaultsApplyAndCanBeSaved() throws Exception {
		// Without conf/user.prop, loadProperties falls back to defaults: build version "0", which
		// can still be saved; @After writes the original file back.
		new File("conf/user.prop").delete();
		AppConfig config = AppConfig.getInstance();
		config.loadProperties();

		assertEquals("0", config.get_buildVersion());
		assertTrue(config.saveUserProperties());
	}
}
