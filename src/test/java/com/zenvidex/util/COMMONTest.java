/*
 * Pins COMMON's date, number, text and encoding helpers to fixed inputs and expected strings.
 * Dates appear in the Minguo calendar, whose year is the Gregorian year minus 1911, and in
 * Gregorian form. The format helpers take a format code plus a digit string and return the digits
 * with separators, or "" when code and length disagree. The encoding tests round-trip Big5 text
 * and copy a file on disk, switching the JVM's file.encoding property for one call and restoring
 * it.
 */
package com.zenvidex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class COMMONTest {
	@Test
	void sysDateGivesMinguoYearForEAndGregorianYearForY() {
		LocalDate today = LocalDate.now();
		String monthDay = today.format(DateTimeFormatter.ofPattern("/MM/dd"));
		// Pattern letter e gives the Minguo year unpadded: in 2026 this expects "115/MM/dd".
		assertEquals((today.getYear() - 1911) + monthDay, COMMON.getSysDate("e/MM/dd"));
		// Three e's still give the unpadded year, and the text around it is kept as written.
		assertEquals("民國" + (today.getYear() - 1911) + "年", COMMON.getSysDate("民國eee年"));
		assertEquals(today.getYear() + monthDay, COMMON.getSysDate("yyyy/MM/dd"));
		assertEquals(today.format(DateTimeFormatter.ofPattern("MM/dd")), COMMON.getSysDate("MM/dd"));
	}

	@Test
	void formatDatesForEachInFormatAndLength() {
		assertEquals("2026/12/07", COMMON.getFormatDate1("YYYYMMDD", "20261207"));
		assertEquals("2026/12", COMMON.getFormatDate1("YYYYMM", "202612"));
		// A six-digit YYYMMDD value is read as a two-digit year: 990102 splits into 99/01/02,
		// while seven digits give 115/01/02.
		assertEquals("99/01/02", COMMON.getFormatDate1("YYYMMDD", "990102"));
		assertEquals("115/01/02", COMMON.getFormatDate1("YYYMMDD", "1150102"));
		assertEquals("99/01", COMMON.getFormatDate1("YYYMM", "9901"));
		assertEquals("115/01", COMMON.getFormatDate1("YYYMM", "11501"));
		// A three-digit MMDD value gets its month padded: 305 becomes 03/05.
		assertEquals("03/05", COMMON.getFormatDate1("MMDD", "305"));
		assertEquals("12/05", COMMON.getFormatDate1("MMDD", "1205"));
		// One digit short of the code's length yields "" rather than a partial date.
		assertEquals("", COMMON.getFormatDate1("YYYYMMDD", "2026120"));
		assertEquals("", COMMON.getFormatDate1("YYYYMMDD", ""));

		assertEquals("2026.12.07", COMMON.getFormatDate2("YYYYMMDD", "20261207"));
		assertEquals("2026.12", COMMON.getFormatDate2("YYYYMM", "202612"));
		assertEquals("99.01.02", COMMON.getFormatDate2("YYYMMDD", "990102"));
		assertEquals("115.01.02", COMMON.getFormatDate2("YYYMMDD", "1150102"));
		assertEquals("99.01", COMMON.getFormatDate2("YYYMM", "9901"));
		assertEquals("115.01", COMMON.getFormatDate2("YYYMM", "11501"));
		assertEquals("03.05", COMMON.getFormatDate2("MMDD", "305"));
		assertEquals("12.05", COMMON.getFormatDate2("MMDD", "1205"));

		assertEquals("2026年12月07日", COMMON.getFormatDate3("YYYYMMDD", "20261207"));
		assertEquals("2026年12月", COMMON.getFormatDate3("YYYYMM", "202612"));
		assertEquals("99年01月02日", COMMON.getFormatDate3("YYYMMDD", "990102"));
		assertEquals("115年01月02日", COMMON.getFormatDate3("YYYMMDD", "1150102"));
		assertEquals("99年01月", COMMON.getFormatDate3("YYYMM", "9901"));
		assertEquals("115年01月", COMMON.getFormatDate3("YYYMM", "11501"));
		assertEquals("03月05日", COMMON.getFormatDate3("MMDD", "305"));
		assertEquals("12月05日", COMMON.getFormatDate3("MMDD", "1205"));
		// A format code the helper does not know yields "".
		assertEquals("", COMMON.getFormatDate3("DDMM", "1205"));
	}

	@Test
	void changeYYYYtoYYYAndReducesDay() {
		// 2026 - 1911 = 115, so 20261207 becomes 1151207 with month and day untouched.
		assertEquals("1151207", COMMON.ChangeYYYYtoYYY("YYYYMMDD", "20261207"));
		assertEquals("11512", COMMON.ChangeYYYYtoYYY("YYYYMM", "202612"));
		assertEquals("115", COMMON.ChangeYYYYtoYYY("YYYY", "2026"));
		assertEquals("", COMMON.ChangeYYYYtoYYY("YYYY", "20261"));
		// Counts the days from the first date to the second: Jan 30 to Feb 2 is 3.
		assertEquals("3", COMMON.ReducesDay("20260130", "20260202"));
		// 2024 is a leap year, so February 1 to March 1 spans 29 days.
		assertEquals("29", COMMON.ReducesDay("20240201", "20240301"));
	}

	@Test
	void numbersAndText() {
		assertEquals("007", COMMON.formatNumber(7, 3));
		assertEquals("1,234,567.5", COMMON.numberFormat("1,234,567.5"));
		assertEquals("", COMMON.numberFormat(""));
		// An inner zero run is written as one ○, trailing zeros vanish (100), and leading zeros
		// are ignored (0042).
		assertEquals("一千二百○五", COMMON.f_numtodesc("1205"));
		assertEquals("一千○一", COMMON.f_numtodesc("1001"));
		assertEquals("一百", COMMON.f_numtodesc("100"));
		assertEquals("四十二", COMMON.f_numtodesc("0042"));
		assertEquals("00ab", COMMON.LPadStr("ab", "0", 4));
		assertEquals("ab**", COMMON.RPadStr("ab", "*", 4));
		// A string already longer than the width comes back whole, not cut.
		assertEquals("abcde", COMMON.LPadStr("abcde", "0", 4));
		assertEquals(2, COMMON.Mod(17, 5));
		assertEquals(0.25, COMMON.getSup(1L, 4L));
		// A zero divisor gives 0.0 instead of infinity, for both the long and the double
		// overloads.
		assertEquals(0.0, COMMON.getSup(1L, 0L));
		assertEquals(0.0, COMMON.getSup(1.5, 0.0));
		assertEquals("", COMMON.antiNull(null));
		// The literal text "null" is treated like a null reference.
		assertEquals("", COMMON.antiNull("null"));
		assertEquals("abc", COMMON.antiNull("abc"));
	}

	@Test
	void big5AndIso1RoundTrip() throws Exception {
		String iso1 = COMMON.big5ToIso1("建築執照");
		// Four Big5 characters of two bytes each become eight ISO-8859-1 characters, one per byte.
		assertEquals(8, iso1.length());
		assertEquals("建築執照", COMMON.iso1ToBig5(iso1));
		assertEquals("", COMMON.big5ToIso1(null));
	}

	@Test
	void transCodeWritesACopyInThePlatformEncodingNamedWithLeadingT(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("notice.txt"), "使用執照 A-1\n".getBytes(Charset.forName("Big5")));
		// TransCode returns the copy's name, the source name with a leading t, and writes it
		// beside the source.
		assertEquals("tnotice.txt", COMMON.TransCode(dir + "/", "notice.txt"));
		// Reading the copy as UTF-8 assumes the platform encoding is UTF-8.
		assertEquals("使用執照 A-1\n", new String(Files.readAllBytes(dir.resolve("tnotice.txt")), StandardCharsets.UTF_8));
		// A source file that does not exist gives null, not an exception.
		assertNull(COMMON.TransCode(dir + "/", "missing.txt"));

		// on a platform of another encoding the copy is in that encoding
		String platform = System.getProperty("file.encoding");
		// TransCode reads file.encoding when it is called, so setting it here changes the copy's
		// encoding.
		System.setProperty("file.encoding", "Big5");
		try {
			assertEquals("tnotice.txt", COMMON.TransCode(dir + "/", "notice.txt"));
		} finally {
			// Restored in finally so that later tests see the original encoding even if the call
			// fails.
			System.setProperty("file.encoding", platform);
		}
		// The second call overwrote the first copy, which is now Big5 again.
		assertEquals("使用執照 A-1\n", new String(Files.readAllBytes(dir.resolve("tnotice.txt")), "Big5"));
	}
}
