/*
 * Checks that DESCrypt.encrypt gives upper-case hex pairs that decrypt turns back into the same
 * text with the same key, and that decrypt gives null for a wrong key or for hex with an odd
 * number of digits.
 */
package com.zenvidex.descrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DESCryptTest {
	@Test
	void encryptThenDecryptGivesTheTextBack() {
		String hex = DESCrypt.encrypt("建照 A-123", "secret12");
		assertTrue(hex.matches("([0-9A-F]{2})+"), hex);
		assertEquals("建照 A-123", DESCrypt.decrypt(hex, "secret12"));
	}

	@Test
	void wrongKeyOrOddLengthHexGivesNull() {
		String hex = DESCrypt.encrypt("建照 A-123", "secret12");
		assertNull(DESCrypt.decrypt(hex, "another1"));
		assertNull(DESCrypt.decrypt(hex.substring(1), "secret12"));
	}
}
