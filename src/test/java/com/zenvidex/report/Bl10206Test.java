/*
 * Checks bl10206's yearly table: one row per unit with twelve month columns and a year total, then
 * a grand-total row, counted from tbBuildViewsAccReps through each account's APUSER and EMPLOYEE
 * rows to its unit. The second test checks how units that overflow a page carry on to the next
 * one.
 */
package com.zenvidex.report;

import static com.zenvidex.report.ReportDb.PATH;
import static com.zenvidex.report.ReportDb.cell;
import static com.zenvidex.report.ReportDb.insert;
import static com.zenvidex.report.ReportDb.output;
import static com.zenvidex.report.ReportDb.printDate;
import static com.zenvidex.report.ReportDb.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.jupiter.api.Test;

class Bl10206Test {
	@Test
	void monthColumnsYearTotalAndGrandTotalPerUnit() throws Exception {
		ReportDb.reset();
		insert("UNIT", "UNITIE, UNITNAME", "U2", "使用管理科", "U1", "建築管理科");
		insert("APUSER", "USRID, EMPID", "bob", "E2");
		insert("EMPLOYEE", "EMPID, EMPNAME, UNITID", "E2", "李大同", "U2");
		// Worked totals: alice belongs to U1 through reset, so U1 gets 3 + 2 = 5 in January and 4
		// in March, 9 in all; bob's U2 gets 6 in March and 1 in December, 7 in all. The 2025 row
		// and the account with no APUSER row are left out, which gives a grand total of 5, 10, 1
		// and 16.
		insert("tbBuildViewsAccReps", "SeqID, CountOn, ViewType, ViewAction, Counter",
				"alice", "2026-01-05 00:00:00", "1", "10", 3,
				"alice", "2026-01-20 00:00:00", "2", "20", 2,
				"alice", "2026-03-01 00:00:00", "1", "10", 4,
				"bob", "2026-03-02 00:00:00", "1", "10", 6,
				"bob", "2026-12-31 00:00:00", "1", "10", 1,
				"alice", "2025-01-05 00:00:00", "1", "10", 100,
				"nobody", "2026-01-05 00:00:00", "1", "10", 50);
		bl10206 report = new bl10206();
		report.setPath(PATH);
		assertTrue(report.outXLS("t10206", new String[] {"2026"}));
		HSSFSheet sheet = output("t10206", "BL10206.xls");
		assertEquals("2026年度建號調閱次數統計表", cell(sheet, 1, 0));
		assertEquals(printDate(), cell(sheet, 2, 10));
		// U1 comes first although U2 was inserted first; months with no counts show as empty
		// cells.
		assertArrayEquals(new String[] {"建築管理科", "5", "", "4", "", "", "", "", "", "", "", "", "", "9"}, row(sheet, 4, 14));
		assertArrayEquals(new String[] {"使用管理科", "", "", "6", "", "", "", "", "", "", "", "", "1", "7"}, row(sheet, 5, 14));
		assertArrayEquals(new String[] {"總計", "5", "", "10", "", "", "", "", "", "", "", "", "1", "16"}, row(sheet, 6, 14));
		assertEquals("承辦單位：", cell(sheet, 8, 1));
		assertEquals("機關首長：", cell(sheet, 8, 10));
	}

	/** 29 units and the total take two pages of 33 rows, each closed by its own footer. */
	@Test
	void manyUnitsGoOnASecondPageWithItsOwnFooter() throws Exception {
		ReportDb.reset();
		for (int u = 1; u <= 29; u++) insert("UNIT", "UNITIE, UNITNAME", "U%02d".formatted(u), "第" + u + "科");
		bl10206 report = new bl10206();
		report.setPath(PATH);
		assertTrue(report.outXLS("t10206", new String[] {"2026"}));
		HSSFSheet sheet = output("t10206", "BL10206.xls");
		// Data starts at sheet row 4, so units 1 to 27 fill rows 4 to 30 and the footer sits two
		// rows lower, at 32. Page two begins at row 33 with the title one row down and data from
		// row 37, and its footer is again two rows below the total.
		assertEquals("第27科", cell(sheet, 30, 0));
		assertEquals("承辦單位：", cell(sheet, 32, 1));
		assertEquals("2026年度建號調閱次數統計表", cell(sheet, 34, 0));
		assertEquals("第28科", cell(sheet, 37, 0));
		assertEquals("總計", cell(sheet, 39, 0));
		assertEquals("承辦單位：", cell(sheet, 41, 1));
		assertEquals("機關首長：", cell(sheet, 41, 10));
	}
}
