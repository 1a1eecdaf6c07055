/*
 * Checks the AntiXSS URL filter: SiftUrl drops angle brackets, parentheses and their
 * percent-encoded forms, and existDisableScript must flag every entry of its Disable_Script list.
 */
package com.zenvidex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AntiXSSTest {
	@Test
	void siftUrlStripsEveryListedCharacterAndEncoding() {
		assertEquals("page.jsp?id=1scriptalert1/script",
				AntiXSS.SiftUrl("page.jsp?id=1<script>alert(1)</script>"));
		// Upper- and lower-case hex (%3C, %3c, %3E, %3e) and %28/%29 all go, as do the raw ( ) <
		// >, leaving only the letters.
		assertEquals("abcdefghij", AntiXSS.SiftUrl("a%3Cb%3cc%3Ed%3ee%28f%29g(h)i<j>"));
		assertEquals("", AntiXSS.SiftUrl(null));
		// what one removal joins together is removed too
		assertEquals("id=1script", AntiXSS.SiftUrl("id=1%3%3CCscript%<3E"));
	}

	@Test
	void existDisableScriptFindsEachListedItem() {
		for (String item : AntiXSS.Disable_Script) {
			// The item is the assertion message, so a failure names the entry that went unnoticed.
			assertTrue(AntiXSS.existDisableScript("id=1" + item), item);
		}
		assertFalse(AntiXSS.existDisableScript("page.jsp?id=1&name=abc"));
		assertFalse(AntiXSS.existDisableScript(null));
	}
}
