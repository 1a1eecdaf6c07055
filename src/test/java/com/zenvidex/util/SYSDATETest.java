/*
 * Checks that the SYSDATE singleton gives today's date and year in the Minguo calendar, the
 * Gregorian year minus 1911, with the date written as year/MM/dd.
 */
package com.zenvidex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

class SYSDATETest {
	@Test
	void nowDateAndYearAreInTheMinguoYear() {
		LocalDate today = LocalDate.now();
		String minguo = String.valueOf(today.getYear() - 1911);
		assertEquals(minguo + today.format(DateTimeFormatter.ofPattern("/MM/dd")), SYSDATE.getInstance().getNowDate_TW());
		assertEquals(minguo, SYSDATE.getInstance().getNowYear_TW());
	}
}
