/*
 * Runs the command-line entry point with a version flag and with an unrecognised flag, and checks
 * the text that TestSupport.run captures from both output streams.
 */
package tw.org.seldeno;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FontClientTest {

	@Test
	public void versionPrintsTheVersion() throws Exception {
		assertTrue(TestSupport.run("-version").contains("version: 2.6.0"));
	}

	@Test
	public void unknownOptionPrintsTheReasonAndTheUsage() throws Exception {
		String output = TestSupport.run("-bogus");
		assertTrue(output, output.contains("Parsing failed.  Reason: Unrecognized option: -bogus"));
		assertTrue(output, output.contains("usage: FontClient"));
	}
}
