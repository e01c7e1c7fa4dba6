/*
 * Points the client at a free port where no server listens, so -update must print its
 * download-failure message followed by a reason.
 */
package tw.org.seldeno;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateServerDownTest {

	@Test
	public void updateSaysTheListCouldNotBeDownloaded() throws Exception {
		TestSupport.prepareRun(TestSupport.freePort());

		String output = TestSupport.run("-update");

		assertTrue(output, output.contains("無法下載套件列表。\n原因："));
	}
}
