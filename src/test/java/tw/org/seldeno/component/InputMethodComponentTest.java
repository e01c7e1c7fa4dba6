/*
 * Loads the properties, reloads the input methods and checks which input method ids getImIds gives
 * for a code point, in order.
 */
package tw.org.seldeno.component;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import tw.org.seldeno.util.AppConfig;

public class InputMethodComponentTest {

	@Test
	public void planeTwoAndFifteenCodesGoToTheCmexInputMethodsAlone() throws Exception {
		AppConfig.getInstance().loadProperties();
		InputMethodComponent component = InputMethodComponent.getInstance();
		component.reloadInputMethods();

		// F0000 and 20000 lie in planes 15 and 2, outside the BMP, and get only the three cmex
		// ids; E000 also gets the two win ids, which come first.
		assertEquals(Arrays.asList("cmex_ph", "cmex_cj", "cmex_3c"), component.getImIds("F0000"));
		assertEquals(Arrays.asList("cmex_ph", "cmex_cj", "cmex_3c"), component.getImIds("20000"));
		assertEquals(Arrays.asList("win_ph", "win_cj", "cmex_ph", "cmex_cj", "cmex_3c"), component.getImIds("E000"));
	}

	@Test
	public void aForcedInputMethodOutsideTheGroupIsAdded() throws Exception {
		AppConfig config = AppConfig.getInstance();
		config.loadProperties();
		// The forced id is added in memory after loadProperties and before reloadInputMethods, so
		// the reload sees it; it is appended after the group's ids.
		config.imForceSupport.add("win_qk");
		InputMethodComponent component = InputMethodComponent.getInstance();
		component.reloadInputMethods();

		assertEquals(Arrays.asList("win_ph", "win_cj", "cmex_ph", "cmex_cj", "cmex_3c", "win_qk"), component.getImIds("E000"));
	}
}
