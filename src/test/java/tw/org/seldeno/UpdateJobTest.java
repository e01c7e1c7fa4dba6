/*
 * Runs the client's -reset and -update commands against a local HTTP server that serves
 * stubs/builds and is started once for the class. It then checks the font, the tables,
 * registry.txt and conf/user.prop that these commands leave behind. prepareRun writes a free port
 * into conf/user.prop, and the server starts on that same port. NAME_ASCENDING makes test1 run
 * before test2, and test2 depends on this because it undoes what test1 installed.
 */
package tw.org.seldeno;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

/**
 * -reset and -update against the update server stand-in serving the example build.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateJobTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		int port = TestSupport.freePort();
		TestSupport.prepareRun(port);
		server = UpdateServer.start(port, new File("stubs/builds"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void test1UpdateImportsTheBuild() throws Exception {
		// Resetting first makes the update start from build version 0, whatever an earlier run
		// left behind, so build 1 counts as new.
		TestSupport.run("-reset");
		String output = TestSupport.run("-update");

		assertTrue(output, output.contains("取得套件[1]"));
		// The sung font gets two code points, E000 and E001.
		assertTrue(output, output.contains("更新[宋體造字字型檔] 碼位：　2 個碼位\nE000、E001"));
		Font font = Font.createFont(Font.TRUETYPE_FONT, new File("eudc/eudc_sung.tte"));
		assertTrue(font.canDisplay(0xE000) && font.canDisplay(0xE001));
		// Table lines are a character, a TAB and a stroke; E001 keeps both of its phonetic strokes
		// in the order they were given.
		assertTrue(TestSupport.read("tbl/TCEUDCPH.tbl").contains("\uE001\tji4\n\uE001\tji3\n"));
		assertTrue(TestSupport.read("tbl/TCEUDCCJ.tbl").contains("\uE000\tmwl\n"));
		assertTrue(TestSupport.read("tbl/cmex_ndic.dic").contains("CMEX_TCC\t\uE001\t456\n"));
		String registry = TestSupport.read("registry.txt");
		// Registry values hold canonical absolute paths to the installed files, so the expectation
		// is built the same way.
		assertTrue(registry, registry.contains("SystemDefaultEUDCFont=REG_SZ:" + new File("eudc/eudc_sung.tte").getCanonicalPath()));
		assertTrue(registry, registry.contains("EUDC Filename.ph=REG_SZ:" + new File("tbl/TCEUDCPH.tbl").getCanonicalPath()));
		assertTrue(registry, registry.contains("DicVer=REG_DWORD:96"));
		assertTrue(TestSupport.read("conf/user.prop").contains("build.Version=1"));

		// The second update finds build 1 already recorded in user.prop and reports that nothing
		// needs updating.
		assertTrue(TestSupport.run("-update").contains("目前沒有造字需要更新"));
	}

	@Test
	public void test2ResetUndoesTheUpdate() throws Exception {
		TestSupport.run("-reset");

		String registry = TestSupport.read("registry.txt");
		// After the reset the registry values go back to bare file names, and DicVer is deleted.
		assertTrue(registry, registry.contains("SystemDefaultEUDCFont=REG_SZ:EUDC.TTE"));
		assertTrue(registry, registry.contains("EUDC Filename.ph=REG_SZ:TCEUDCPH.TBL"));
		assertFalse(registry, registry.contains("DicVer") || registry.contains(".tte"));
		assertFalse(new File("work/eudc_sung.tte").exists());
		// eudc/eudc_sung.tte still exists after the reset, but it no longer has a glyph for E000.
		Font font = Font.createFont(Font.TRUETYPE_FONT, new File("eudc/eudc_sung.tte"));
		assertFalse(font.canDisplay(0xE000));
		assertTrue(TestSupport.read("conf/user.prop").contains("build.Version=0"));
	}
}
