/*
 * Serves builds from ../test-classes/builds and runs -reset then -update. It checks that the
 * update prints the [sung_2] font message and leaves build.Version at 0, so the build is not
 * recorded. The finally block stops the server even when an assertion fails.
 */
package tw.org.seldeno;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

public class UpdateMissingFontTest {

	@Test
	public void aBuildForAMissingFontSaysSoAndIsNotRecorded() throws Exception {
		int port = TestSupport.freePort();
		TestSupport.prepareRun(port);
		HttpServer server = UpdateServer.start(port, new File("../test-classes/builds"));
		try {
			TestSupport.run("-reset");
			String output = TestSupport.run("-update");

			assertTrue(output, output.contains("[sung_2] 字型檔不存在"));
			assertTrue(TestSupport.read("conf/user.prop").contains("build.Version=0"));
		} finally {
			server.stop(0);
		}
	}
}
