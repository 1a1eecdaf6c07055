/*
 * Exercises three DECLFORM reports, bl40101, BL40801 and BL40901, each of which writes a sheet and
 * also updates the rows it lists. Each test seeds DECLFORM and its lookup tables through ReportDb
 * and runs outXLS as a given user. It then reads the sheet back from the output folder and queries
 * the status, name, stamp or counter columns the report wrote. Stamps are checked against
 * yyyyMMddHHmmss times taken just before and just after the run. The last test inserts enough rows
 * to push each report onto a second page.
 */
package com.zenvidex.report;

import static com.zenvidex.report.ReportDb.PATH;
import static com.zenvidex.report.ReportDb.cell;
import static com.zenvidex.report.ReportDb.insert;
import static com.zenvidex.report.ReportDb.output;
import static com.zenvidex.report.ReportDb.printDate;
import static com.zenvidex.report.ReportDb.row;
import static com.zenvidex.report.ReportDb.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The reports on DECLFORM, which also stamp the rows they list. */
class DeclformReportsTest {
	@BeforeEach
	void reset() throws Exception {
		ReportDb.reset();
	}

	/**
	 * Uses the same fixed-width layout as the stamps, so string order matches time order.
	 */
	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** Asserts that the stamp lies between the two times, both yyyyMMddHHmmss. */
	private static void assertStampedBetween(String before, String stamp, String after) {
		// With fixed-width digits, compareTo acts as a time comparison; for example,
		// 20261201093000 sorts before 20261201093001.
		assertTrue(stamp != null && stamp.compareTo(before) >= 0 && stamp.compareTo(after) <= 0, stamp);
	}

	private static String[] where(String name, String status2, String from, String to) {
		// Only a few of the ten criteria are set: position 0 is the applicant name, position 3 is
		// matched against LICENSE_YY, position 6 against STATUS2, and positions 7 and 8 bound
		// DATETIME2.
		return new String[] {name, "", "", "115", "", "", status2, from, to, ""};
	}

	@Test
	void bl40101ListsFilteredApplicationsAndStampsThemOnce() throws Exception {
		insert("BASCCODE", "KIND, CODE, CODENAME", "WAREHOUSE", "W1", "第一檔案庫", "WAREHOUSE", "W2", "第二檔案庫");
		insert("tbBuilds", "SYSID, BuildHouse", "K1", "W2", "K0", "W1");
		insert("APUSER", "USRID, EMPID", "bob", "E2");
		insert("EMPLOYEE", "EMPID, EMPNAME, UNITID", "E2", "李大同", "U1");
		// Against the first run's criteria, row 2 is dropped by DF_STATUS 0, row 3 by its name,
		// row 4 by a DATETIME2 one second before the range, row 5 by a null DATETIME2 and row 6 by
		// year 114, which leaves rows 7 and 1.
		insert("DECLFORM", "NO_ID, INDEX_KEY, INDEX_DESC, LICENSE_DESC, LICENSE_YY, LO_NAME, LO_DATE, DF_STATUS, DATETIME2",
				1, "K1", "住宅", "115建字第00001號", "115", "王小明", "20261201093000", "1", 20261201000000L,
				2, "K2", "住宅", "115建字第00002號", "115", "王小明", "20261201093000", "0", 20261202000000L,
				3, "K3", "住宅", "115建字第00003號", "115", "李四", "20261201093000", "1", 20261202000000L,
				4, "K4", "住宅", "115建字第00004號", "115", "王小明", "20261201093000", "1", 20261130235959L,
				5, "K5", "住宅", "115建字第00005號", "115", "王小明", "20261201093000", "1", null,
				6, "K6", "住宅", "114建字第00006號", "114", "王小明", "20261201093000", "1", 20261202000000L,
				7, "K0", "商場", "115建字第00007號", "115", "王小華", "2026120", "1", 20261231235959L);
		String before = now();
		assertTrue(newBl40101().outXLS("alice", where("王小", "", "20261201000000", "20261231235959")));
		String after = now();
		HSSFSheet sheet = output("alice", "BL40101.xls");
		assertEquals(printDate(), cell(sheet, 1, 3));
		// Row 7 is listed first, with its warehouse name taken from BASCCODE through
		// tbBuilds.BuildHouse. Its seven-character LO_DATE leaves the date cell empty, whereas row
		// 1's 20261201093000 shows as 2026/12/01.
		assertArrayEquals(new String[] {"1", "第一檔案庫", "115建字第00007號", "王小華", "商場", ""}, row(sheet, 3, 6));
		assertArrayEquals(new String[] {"2", "第二檔案庫", "115建字第00001號", "王小明", "住宅", "2026/12/01"}, row(sheet, 4, 6));
		// The page stays blank below the records down to the page-count footer on row 28, the last
		// row of a 29-row page.
		assertEquals("", cell(sheet, 5, 0));
		assertEquals("第1頁，共1頁", cell(sheet, 28, 0));

		String stamp = value("SELECT DATETIME2 FROM DECLFORM WHERE NO_ID = 1");
		assertStampedBetween(before, stamp, after);
		// Listing a row moves its DF_STATUS from 1 to 2, sets STATUS2 to Y and records the running
		// user's employee name, looked up through APUSER and EMPLOYEE.
		assertEquals("2|Y|王小明", value("SELECT DF_STATUS || '|' || STATUS2 || '|' || NAME2 FROM DECLFORM WHERE NO_ID = 1"));
		// Row 3 matched the year and the range but not the name, so it is left untouched.
		assertEquals("1", value("SELECT DF_STATUS FROM DECLFORM WHERE NO_ID = 3"));
		assertNull(value("SELECT STATUS2 FROM DECLFORM WHERE NO_ID = 4"));

		// a second run, by another user, lists the rows again but keeps the first stamp
		assertTrue(newBl40101().outXLS("bob", where("王小明", "", stamp, stamp)));
		assertEquals("115建字第00001號", cell(output("bob", "BL40101.xls"), 3, 2));
		assertEquals(stamp, value("SELECT DATETIME2 FROM DECLFORM WHERE NO_ID = 1"));
		assertEquals("王小明", value("SELECT NAME2 FROM DECLFORM WHERE NO_ID = 1"));

		// STATUS2 counts as 'N' until stamped; nothing listed gives false
		assertFalse(newBl40101().outXLS("alice", where("王小華", "N", "", "")));
		// Non-numeric range bounds make outXLS throw instead of returning false.
		assertThrows(Exception.class, () -> newBl40101().outXLS("alice", where("", "", "1201", "soon")));
	}

	/** A report as a page makes it for each request: new, with the report folder set. */
	private static bl40101 newBl40101() {
		bl40101 report = new bl40101();
		report.setPath(PATH);
		return report;
	}

	private static BL40901 newBL40901() {
		BL40901 report = new BL40901();
		report.setPath(PATH);
		return report;
	}

	@Test
	void bl40801ListsTheGivenNumbersAndStampsThem() throws Exception {
		// LO_KIND 1, 2 and null map to three different source labels; row 3 has no LO_DATE, so its
		// date cell is expected to be empty.
		insert("DECLFORM", "NO_ID, LICENSE_DESC, MATTER, LO_NAME, LO_KIND, LO_DATE",
				1, "115建字第00001號", "調閱", "王小明", "1", "20261201093000",
				2, "115建字第00002號", "影印", "李四", "2", "20261202100000",
				3, "115建字第00003號", "複製", "張三", null, null,
				4, "115建字第00004號", "調閱", "陳五", "1", "20261204100000");
		BL40801 report = new BL40801();
		report.setPath(PATH);
		String before = now();
		// The ids come as one comma-separated string, and the empty entry between two commas is
		// passed over. Rows come out in NO_ID order 1, 2, 3, not in the order given, and row 4,
		// which is not named, stays unstamped.
		assertTrue(report.outXLS("alice", "3,1,,2"));
		String after = now();
		HSSFSheet sheet = output("alice", "BL40801.xls");
		assertArrayEquals(new String[] {"1", "115建字第00001號", "調閱", "王小明", "府內", "2026/12/01"}, row(sheet, 2, 6));
		assertArrayEquals(new String[] {"2", "115建字第00002號", "影印", "李四", "府外、民眾", "2026/12/02"}, row(sheet, 3, 6));
		assertArrayEquals(new String[] {"3", "115建字第00003號", "複製", "張三", "其他", ""}, row(sheet, 4, 6));
		assertEquals("", cell(sheet, 5, 1));
		// A BL40801 page is 24 sheet rows with data from row 2, so on a one-page sheet the footer
		// sits on row 23.
		assertEquals("第1頁，共1頁", cell(sheet, 23, 0));
		for (int no = 1; no <= 3; no++) {
			assertEquals("Y|王小明", value("SELECT STATUS7 || '|' || NAME7 FROM DECLFORM WHERE NO_ID = ?", no));
			assertStampedBetween(before, value("SELECT DATETIME7 FROM DECLFORM WHERE NO_ID = ?", no), after);
		}
		assertNull(value("SELECT STATUS7 FROM DECLFORM WHERE NO_ID = 4"));
	}

	@Test
	void bl40901ListsOverdueLoansAndCountsEachCheck() throws Exception {
		// Against the due date 20261210, rows 1 and 2 are overdue, since a RE_DATE on the due date
		// itself counts. Row 3 has DF_STATUS 2, which keeps it off the list, and row 4 falls due a
		// day later.
		insert("DECLFORM", "NO_ID, INDEX_KEY, LICENSE_DESC, MATTER, LO_NAME, DF_STATUS, RE_DATE, DATETIME9, CHECK_COUNT",
				1, "K2", "115建字第00001號", "調閱", "王小明", "5", 20261201, "20261101100000", null,
				2, "K1", "115建字第00002號", "影印", "李四", "8", 20261210, "20261105100000", 2,
				3, "K3", "115建字第00003號", "調閱", "張三", "2", 20261201, "20261101100000", null,
				4, "K4", "115建字第00004號", "調閱", "陳五", "5", 20261211, "20261101100000", null);
		assertTrue(newBL40901().outXLS("alice", "20261210"));
		HSSFSheet sheet = output("alice", "BL40901.xls");
		// The day column counts from RE_DATE to today, so the expected numbers are computed when
		// the test runs.
		long days1 = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 1), LocalDate.now());
		long days2 = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 10), LocalDate.now());
		assertEquals(printDate(), cell(sheet, 1, 4));
		// Row 2 is listed first, matching INDEX_KEY order K1, K2 rather than NO_ID order. The last
		// column holds CHECK_COUNT after this run's increment: 2 becomes 3, and null becomes 1 for
		// row 1.
		assertArrayEquals(new String[] {"1", "115建字第00002號", "影印", "李四", "2026/11/05", "2026/12/10", "" + days2, "3"},
				row(sheet, 3, 8));
		assertArrayEquals(new String[] {"2", "115建字第00001號", "調閱", "王小明", "2026/11/01", "2026/12/01", "" + days1, "1"},
				row(sheet, 4, 8));
		assertEquals("", cell(sheet, 5, 1));
		assertEquals("第1頁，共1頁", cell(sheet, 18, 0));

		// Each run adds one to CHECK_COUNT of every row it lists, so a second run gives 2 and 4,
		// while the unlisted rows 3 and 4 keep null.
		newBL40901().outXLS("alice", "20261210");
		assertEquals("2", value("SELECT CHECK_COUNT FROM DECLFORM WHERE NO_ID = 1"));
		assertEquals("4", value("SELECT CHECK_COUNT FROM DECLFORM WHERE NO_ID = 2"));
		assertNull(value("SELECT CHECK_COUNT FROM DECLFORM WHERE NO_ID = 3"));
		assertNull(value("SELECT CHECK_COUNT FROM DECLFORM WHERE NO_ID = 4"));

		// the due date is a value, not SQL: a date with dashes is refused rather than subtracted
		assertThrows(Exception.class, () -> newBL40901().outXLS("alice", "2026-12-10"));
	}

	/** Rows past the first page go to page_rows offsets under a copy of the header, with their own footer. */
	@Test
	void pagesAfterTheFirstRepeatHeaderAndFooter() throws Exception {
		// Twenty-six records of five values each are copied into one flat array, which insert
		// splits back into runs of five.
		Object[] rows = new Object[26 * 5];
		for (int i = 0; i < 26; i++) {
			System.arraycopy(new Object[] {i + 1, "K%02d".formatted(i + 1), "115建字第%05d號".formatted(i + 1), "5", 20261201},
					0, rows, i * 5, 5);
		}
		insert("DECLFORM", "NO_ID, INDEX_KEY, LICENSE_DESC, DF_STATUS, RE_DATE", rows);
		// bl40101: 25 rows a page, 29 sheet rows a page
		newBl40101().outXLS("paging", new String[10]);
		HSSFSheet sheet = output("paging", "BL40101.xls");
		// With 25 records a page from row 3, record 25 lands on row 27 and the footer on row 28.
		// Page two starts at row 29 with the title, then the print date, the column header and
		// record 26 on row 32, and its footer falls on row 57, that is 29 + 28.
		assertEquals("25", cell(sheet, 27, 0));
		assertEquals("第1頁，共2頁", cell(sheet, 28, 0));
		assertEquals("調閱申請案件清冊", cell(sheet, 29, 0));
		assertEquals(printDate(), cell(sheet, 30, 3));
		assertEquals("序號", cell(sheet, 31, 0));
		// No tbBuilds rows exist for these keys, so the warehouse cell is empty.
		assertArrayEquals(new String[] {"26", "", "115建字第00026號"}, row(sheet, 32, 3));
		assertEquals("", cell(sheet, 33, 0));
		assertEquals("第2頁，共2頁", cell(sheet, 57, 0));

		// BL40801: 20 rows a page, 24 sheet rows a page
		BL40801 trail = new BL40801();
		trail.setPath(PATH);
		// Twenty-one ids leave one record for page two: records 1 to 20 fill rows 2 to 21, and
		// page two starts at row 24 with its header on row 25 and record 21 on row 26.
		trail.outXLS("paging", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21");
		sheet = output("paging", "BL40801.xls");
		assertEquals("20", cell(sheet, 21, 0));
		assertEquals("第1頁，共2頁", cell(sheet, 23, 0));
		assertEquals("收受公文原始軌跡單", cell(sheet, 24, 0));
		assertEquals("編號", cell(sheet, 25, 0));
		assertArrayEquals(new String[] {"21", "115建字第00021號"}, row(sheet, 26, 2));
		assertEquals("第2頁，共2頁", cell(sheet, 47, 0));

		// BL40901: 15 rows a page, 19 sheet rows a page
		ReportDb.reset();
		insert("DECLFORM", "NO_ID, INDEX_KEY, LICENSE_DESC, DF_STATUS, RE_DATE", Arrays.copyOf(rows, 16 * 5));
		newBL40901().outXLS("paging", "20261210");
		sheet = output("paging", "BL40901.xls");
		// With 15 records a page from row 3, record 15 is on row 17 and the footer on row 18; page
		// two starts at row 19, and its footer is on row 37, that is 19 + 18.
		assertEquals("15", cell(sheet, 17, 0));
		assertEquals("第1頁，共2頁", cell(sheet, 18, 0));
		assertEquals("逾期未歸還案件清冊", cell(sheet, 19, 0));
		assertEquals(printDate(), cell(sheet, 20, 4));
		assertEquals("序號", cell(sheet, 21, 0));
		assertArrayEquals(new String[] {"16", "115建字第00016號"}, row(sheet, 22, 2));
		assertEquals("第2頁，共2頁", cell(sheet, 37, 0));
	}
}
