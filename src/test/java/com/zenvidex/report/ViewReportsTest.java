/*
 * Covers six list reports and three count reports on sign-ins, build-number queries and image
 * views, bl10201 to bl10205_2. Each short test inserts rows just inside and just outside its
 * criteria and runs outXLS with the criteria array a web page would pass. It then compares whole
 * rows of the written sheet, including the blank row after the last record. The two long tests
 * insert 20001 rows through SQL to check where each report breaks to a second page and repeats its
 * header.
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

import java.sql.Connection;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The sign-in, query and view reports: each filled through setPath and outXLS, as a page calls them. */
class ViewReportsTest {
	/**
	 * These column lists are shared by the view and count inserts, and each run of values follows
	 * the same order.
	 */
	private static final String BUILD_VIEWS = "SeqID, BuildNum, Account, Ip, LogOn, ViewType, ViewAction, Image";
	private static final String COUNTS = "SeqID, CountOn, ViewType, ViewAction, Counter";

	@BeforeEach
	void reset() throws Exception {
		ReportDb.reset();
	}

	@Test
	void bl10201CountsPerBuildNumberWithinTheDays() throws Exception {
		// With number b123 and the days 12/01 to 12/03, b1234 and b1235 match and c9999 does not;
		// the 11/30 row and the row at 12/04 00:00 fall outside the range.
		insert("tbBuildNumsSnReps", "SeqID, CountOn, Counter",
				"b1234", "2026-12-02 10:00:00", 7,
				"b1235", "2026-12-01 09:00:00", null,
				"b1234", "2026-11-30 23:59:00", 5,
				"b1234", "2026-12-04 00:00:00", 1,
				"c9999", "2026-12-02 10:00:00", 3);
		bl10201 report = new bl10201();
		report.setPath(PATH);
		assertTrue(report.outXLS("t10201", new String[] {"b123", "2026/12/01", "2026/12/03"}));
		HSSFSheet sheet = output("t10201", "BL10201.xls");
		assertEquals(printDate(), cell(sheet, 1, 2));
		// Rows are in date order, build numbers are shown upper-cased, and a null Counter shows as
		// 0.
		assertArrayEquals(new String[] {"1", "2026/12/01", "B1235", "0"}, row(sheet, 3, 4));
		assertArrayEquals(new String[] {"2", "2026/12/02", "B1234", "7"}, row(sheet, 4, 4));
		// The row after the last record is checked blank, which shows that no further record
		// follows.
		assertArrayEquals(new String[] {"", "", "", ""}, row(sheet, 5, 4));
	}

	@Test
	void bl10201_2ListsOneDaysQueriesOfOneBuildNumberByAccount() throws Exception {
		insert("tbBuildNums", "BuildNum, Account, Ip, LogOn",
				"a100", "carol", "127.0.0.3", "2026-12-01 10:00:00",
				"a100", "bob", "127.0.0.2", "2026-12-01 11:00:00",
				"a100", "dave", "127.0.0.4", "2026-12-02 10:00:00",
				"a200", "erin", "127.0.0.5", "2026-12-01 10:00:00");
		bl10201_2 report = new bl10201_2();
		report.setPath(PATH);
		// The criteria are the day and the build number; upper-case A100 still finds rows stored
		// as a100, while the 12/02 row and the a200 row are excluded.
		report.outXLS("t10201_2", new String[] {"2026/12/01", "A100"});
		HSSFSheet sheet = output("t10201_2", "BL10201_2.xls");
		assertEquals(printDate(), cell(sheet, 1, 2));
		// bob at 11:00 is listed before carol at 10:00, so the rows are ordered by account, not by
		// time.
		assertArrayEquals(new String[] {"1", "2026/12/01", "A100", "bob", "127.0.0.2"}, row(sheet, 3, 5));
		assertArrayEquals(new String[] {"2", "2026/12/01", "A100", "carol", "127.0.0.3"}, row(sheet, 4, 5));
		assertEquals("", cell(sheet, 5, 0));
	}

	@Test
	void bl10202ListsPrintsWithTheFileTypeName() throws Exception {
		// With account ali, number A10, the days 12/01 to 12/02 and print number P-00, only v1 and
		// v2 remain. v3 has action 10, v4 another account, v5 number a200 and v6 a day too early,
		// and v7's P-010 does not contain P-00.
		insert("tbBuildViews", BUILD_VIEWS,
				"v1", "a100", "alice", "127.0.0.1", "2026-12-01 10:00:00", "1", "20", "a100-1.png",
				"v2", "a100", "alice", "127.0.0.1", "2026-12-02 09:00:00", "2", "20", "a100-2.png",
				"v3", "a100", "alice", "127.0.0.1", "2026-12-01 11:00:00", "1", "10", "a100-3.png",
				"v4", "a100", "bob", "127.0.0.1", "2026-12-01 12:00:00", "1", "20", "a100-4.png",
				"v5", "a200", "alice", "127.0.0.1", "2026-12-01 13:00:00", "1", "20", "a200-1.png",
				"v6", "a100", "alice", "127.0.0.1", "2026-11-30 10:00:00", "1", "20", "a100-6.png",
				"v7", "a100", "alice", "127.0.0.1", "2026-12-01 14:00:00", "1", "20", "a100-7.png");
		insert("tbBuildViewsPrintDetails", "SeqID, PrintNum", "v1", "P-001", "v2", "P-002", "v3", "P-003", "v4", "P-004",
				"v5", "P-005", "v6", "P-006", "v7", "P-010");
		bl10202 report = new bl10202();
		report.setPath(PATH);
		report.outXLS("t10202", new String[] {"ali", "A10", "2026/12/01", "2026/12/02", "P-00"});
		HSSFSheet sheet = output("t10202", "BL10202.xls");
		assertEquals(printDate(), cell(sheet, 1, 3));
		// The type column shows the IMAGETYPE code name from BASCCODE, and the print number comes
		// from tbBuildViewsPrintDetails by SeqID.
		assertArrayEquals(new String[] {"1", "2026/12/01", "alice", "A100", "P-001", "建照", "a100-1.png", "127.0.0.1"},
				row(sheet, 3, 8));
		assertArrayEquals(new String[] {"2", "2026/12/02", "alice", "A100", "P-002", "使照", "a100-2.png", "127.0.0.1"},
				row(sheet, 4, 8));
		assertEquals("", cell(sheet, 5, 0));
	}

	@Test
	void bl10203ListsSignInsWithTheirMessageOnEveryRow() throws Exception {
		// alice and alice2 both match the account alice while bob does not, and the 12/04 midnight
		// row falls after the last day.
		insert("AspNetSignLogs", "SeqId, Account, Ip, LogOn, SignInStatus, Message",
				"1", "alice", "127.0.0.1", "2026-12-01 08:30:00", "1", "登入成功",
				"2", "alice", "127.0.0.2", "2026-12-02 09:15:05", "0", "密碼錯誤",
				"3", "alice2", "127.0.0.3", "2026-12-03 13:45:00", "1", "登入成功",
				"4", "bob", "127.0.0.4", "2026-12-02 10:00:00", "1", "登入成功",
				"5", "alice", "127.0.0.5", "2026-12-04 00:00:00", "1", "登入成功");
		bl10203 report = new bl10203();
		report.setPath(PATH);
		report.outXLS("t10203", new String[] {"alice", "2026/12/01", "2026/12/03"});
		HSSFSheet sheet = output("t10203", "BL10203.xls");
		assertEquals(printDate(), cell(sheet, 1, 3));
		// Times keep their seconds, as 09:15:05 shows, and every row carries its own message.
		assertArrayEquals(new String[] {"1", "alice", "127.0.0.1", "2026/12/01 08:30:00", "登入成功"}, row(sheet, 3, 5));
		assertArrayEquals(new String[] {"2", "alice", "127.0.0.2", "2026/12/02 09:15:05", "密碼錯誤"}, row(sheet, 4, 5));
		// Rows follow log-on time, so alice2's 12/03 sign-in comes last.
		assertArrayEquals(new String[] {"3", "alice2", "127.0.0.3", "2026/12/03 13:45:00", "登入成功"}, row(sheet, 5, 5));
		assertEquals("", cell(sheet, 6, 0));
	}

	@Test
	void bl10204CountsPerAccountWithTypeAndActionNames() throws Exception {
		// The criteria are account ali, any type, the days 12/01 to 12/03 and action 10. They keep
		// the 12/01 type 1 row, with 9, and the 12/02 type 2 row, with 4, and drop bob, both
		// action 20 rows and the 12/05 row.
		insert("tbBuildViewsAccReps", COUNTS,
				"alice", "2026-12-02 00:00:00", "2", "10", 4,
				"alice", "2026-12-01 00:00:00", "1", "10", 9,
				"bob", "2026-12-01 00:00:00", "1", "10", 1,
				"alice", "2026-12-01 00:00:00", "2", "20", 2,
				"alice", "2026-12-01 00:00:00", "1", "20", 3,
				"alice", "2026-12-05 00:00:00", "1", "10", 6);
		bl10204 report = new bl10204();
		report.setPath(PATH);
		report.outXLS("t10204", new String[] {"ali", "", "2026/12/01", "2026/12/03", "10"});
		HSSFSheet sheet = output("t10204", "BL10204.xls");
		assertEquals(printDate(), cell(sheet, 1, 3));
		// Type and action codes appear as the IMAGETYPE and VIEWACTION names that reset seeds.
		assertArrayEquals(new String[] {"1", "alice", "2026/12/01", "建照", "流覽", "9"}, row(sheet, 3, 6));
		assertArrayEquals(new String[] {"2", "alice", "2026/12/02", "使照", "流覽", "4"}, row(sheet, 4, 6));
		assertEquals("", cell(sheet, 5, 0));
	}

	@Test
	void bl10204_2ListsOneAccountsViewsOfOneDay() throws Exception {
		// The criteria are day 12/01, type 1, action 10 and account alice; v3 is on another day,
		// v4 is type 2, v5 has action 20 and v6 another account, which leaves v1 and v2.
		insert("tbBuildViews", BUILD_VIEWS,
				"v1", "a200", "alice", "127.0.0.1", "2026-12-01 10:00:00", "1", "10", "a200-1.png",
				"v2", "a100", "alice", "127.0.0.2", "2026-12-01 10:00:00", "1", "10", "a100-1.png",
				"v3", "a100", "alice", "127.0.0.1", "2026-12-02 10:00:00", "1", "10", "a100-2.png",
				"v4", "a100", "alice", "127.0.0.1", "2026-12-01 11:00:00", "2", "10", "a100-3.png",
				"v5", "a100", "alice", "127.0.0.1", "2026-12-01 12:00:00", "1", "20", "a100-4.png",
				"v6", "a100", "alicia", "127.0.0.1", "2026-12-01 13:00:00", "1", "10", "a100-5.png");
		bl10204_2 report = new bl10204_2();
		report.setPath(PATH);
		report.outXLS("t10204_2", new String[] {"2026/12/01", "1", "10", "alice"});
		HSSFSheet sheet = output("t10204_2", "BL10204_2.xls");
		assertEquals(printDate(), cell(sheet, 1, 3));
		// v1 and v2 share the time 10:00, and A100 is expected before A200.
		assertArrayEquals(new String[] {"1", "A100", "alice", "2026/12/01 10:00:00", "建照", "流覽", "127.0.0.2", "a100-1.png"},
				row(sheet, 3, 8));
		assertArrayEquals(new String[] {"2", "A200", "alice", "2026/12/01 10:00:00", "建照", "流覽", "127.0.0.1", "a200-1.png"},
				row(sheet, 4, 8));
		assertEquals("", cell(sheet, 5, 0));
	}

	@Test
	void bl10205CountsPerBuildNumberWithTypeAndActionNames() throws Exception {
		// The criteria are number a1, type 2, the days 12/01 to 12/31 and action 2. Only the a100
		// type 2 action 20 row, with 5, passes; b100, the type 1 row, the action 10 row and the
		// 11/30 row are dropped.
		insert("tbBuildViewsNumReps", COUNTS,
				"a100", "2026-12-01 00:00:00", "2", "20", 5,
				"b100", "2026-12-01 00:00:00", "2", "20", 1,
				"a100", "2026-12-01 00:00:00", "1", "20", 8,
				"a100", "2026-12-01 00:00:00", "2", "10", 2,
				"a100", "2026-11-30 00:00:00", "2", "20", 7);
		bl10205 report = new bl10205();
		report.setPath(PATH);
		report.outXLS("t10205", new String[] {"a1", "2", "2026/12/01", "2026/12/31", "2"});
		HSSFSheet sheet = output("t10205", "BL10205.xls");
		assertEquals(printDate(), cell(sheet, 1, 3));
		assertArrayEquals(new String[] {"1", "A100", "2026/12/01", "使照", "列印", "5"}, row(sheet, 3, 6));
		assertEquals("", cell(sheet, 4, 0));
	}

	@Test
	void bl10205_2ListsOneBuildNumbersViewsOfOneDay() throws Exception {
		// The criteria are day 12/01, type 2, action 20 and number a100; v3 is type 1, v4 has
		// action 10, v5 is number a101 and v6 is on 12/02, which leaves v1 and v2.
		insert("tbBuildViews", BUILD_VIEWS,
				"v1", "a100", "bob", "127.0.0.2", "2026-12-01 15:30:00", "2", "20", "a100-1.png",
				"v2", "a100", "alice", "127.0.0.1", "2026-12-01 09:00:00", "2", "20", "a100-2.png",
				"v3", "a100", "alice", "127.0.0.1", "2026-12-01 10:00:00", "1", "20", "a100-3.png",
				"v4", "a100", "alice", "127.0.0.1", "2026-12-01 11:00:00", "2", "10", "a100-4.png",
				"v5", "a101", "alice", "127.0.0.1", "2026-12-01 12:00:00", "2", "20", "a101-1.png",
				"v6", "a100", "alice", "127.0.0.1", "2026-12-02 09:00:00", "2", "20", "a100-5.png");
		bl10205_2 report = new bl10205_2();
		report.setPath(PATH);
		report.outXLS("t10205_2", new String[] {"2026/12/01", "2", "20", "a100"});
		HSSFSheet sheet = output("t10205_2", "BL10205_2.xls");
		assertEquals(printDate(), cell(sheet, 1, 3));
		// alice's 09:00 view is listed before bob's 15:30 one.
		assertArrayEquals(new String[] {"1", "A100", "alice", "2026/12/01 09:00:00", "使照", "列印", "127.0.0.1", "a100-2.png"},
				row(sheet, 3, 8));
		assertArrayEquals(new String[] {"2", "A100", "bob", "2026/12/01 15:30:00", "使照", "列印", "127.0.0.2", "a100-1.png"},
				row(sheet, 4, 8));
		assertEquals("", cell(sheet, 5, 0));
	}

	/** Runs one statement on the stand-in database. */
	private static void execute(String sql) throws Exception {
		try (Connection db = ReportDb.open()) {
			db.createStatement().execute(sql);
		}
	}

	/** Inserts rows 1 to count through H2's number range; the select list makes each column from X. */
	private static void insertRange(String table, String columns, String select, int count) throws Exception {
		// The select list can use X, the running number from 1 to count, so that each row differs.
		execute("INSERT INTO " + table + " (" + columns + ") SELECT " + select + " FROM SYSTEM_RANGE(1, " + count + ")");
	}

	/** Record 20000 ends the first page of 20003 sheet rows; 20001 is the first under the second page's header. */
	private static HSSFSheet assertPageBreak(String template, String title, int dateCol) throws Exception {
		// A page holds 20000 records from row 3, so record 20000 is on row 20002. The next page
		// starts at row 20003 with the title, then the print date on 20004 in column dateCol, the
		// column header on 20005 and record 20001 on 20006, with no footer row between the pages.
		HSSFSheet sheet = output("paging", template);
		assertEquals("1", cell(sheet, 3, 0));
		assertEquals("20000", cell(sheet, 20002, 0));
		assertEquals(title, cell(sheet, 20003, 0));
		assertEquals(printDate(), cell(sheet, 20004, dateCol));
		assertEquals("20001", cell(sheet, 20006, 0));
		return sheet;
	}

	@Test
	void longCountReportsBreakToASecondPage() throws Exception {
		// Each count table gets 20001 distinct keys on one day, one more record than a page holds.
		insertRange("tbBuildNumsSnReps", "SeqID, CountOn, Counter", "'b' || X, TIMESTAMP '2026-12-01 00:00:00', X", 20001);
		insertRange("tbBuildViewsAccReps", COUNTS, "'alice' || X, TIMESTAMP '2026-12-01 00:00:00', '1', '10', X", 20001);
		insertRange("tbBuildViewsNumReps", COUNTS, "'a' || X, TIMESTAMP '2026-12-01 00:00:00', '1', '10', X", 20001);
		bl10201 queries = new bl10201();
		queries.setPath(PATH);
		// Null criteria, three or five depending on the report, apply no filter, so every row is
		// listed.
		queries.outXLS("paging", new String[3]);
		assertPageBreak("BL10201.xls", "建號查詢次數統計表", 2);
		bl10204 accounts = new bl10204();
		accounts.setPath(PATH);
		accounts.outXLS("paging", new String[5]);
		assertPageBreak("BL10204.xls", "帳號流覽次數統計表", 3);
		bl10205 numbers = new bl10205();
		numbers.setPath(PATH);
		numbers.outXLS("paging", new String[5]);
		assertPageBreak("BL10205.xls", "建號流覽次數統計表", 3);
	}

	@Test
	void longListReportsBreakToASecondPage() throws Exception {
		// Log-on times step one second per record from midnight, so record 20000 falls at 20000 s,
		// which is 5 h 33 min 20 s, or 05:33:20, and record 20001 at 05:33:21.
		insertRange("AspNetSignLogs", "SeqId, Account, Ip, LogOn, SignInStatus, Message",
				"X, 'alice', '127.0.0.1', DATEADD(SECOND, X, TIMESTAMP '2026-12-01 00:00:00'), '1', 'ok'", 20001);
		bl10203 signIns = new bl10203();
		signIns.setPath(PATH);
		signIns.outXLS("paging", new String[3]);
		HSSFSheet sheet = assertPageBreak("BL10203.xls", "登入紀錄表", 3);
		assertArrayEquals(new String[] {"20000", "alice", "127.0.0.1", "2026/12/01 05:33:20", "ok"}, row(sheet, 20002, 5));
		assertEquals("序號", cell(sheet, 20005, 0));
		assertArrayEquals(new String[] {"20001", "alice", "127.0.0.1", "2026/12/01 05:33:21", "ok"}, row(sheet, 20006, 5));

		// Distinct accounts u1 to u20001 make 20001 rows for the same number on the same day.
		insertRange("tbBuildNums", "BuildNum, Account, Ip, LogOn", "'a100', 'u' || X, '127.0.0.1', TIMESTAMP '2026-12-01 10:00:00'", 20001);
		bl10201_2 queries = new bl10201_2();
		queries.setPath(PATH);
		queries.outXLS("paging", new String[2]);
		assertPageBreak("BL10201_2.xls", "建號查詢明細表", 2);

		insertRange("tbBuildViews", BUILD_VIEWS, "'v' || X, 'a100', 'alice', '127.0.0.1', "
				+ "DATEADD(SECOND, X, TIMESTAMP '2026-12-01 00:00:00'), '1', '20', 'a100.png'", 20001);
		// Each view gets its own print number, P1 to P20001, so the print list also has 20001
		// records.
		insertRange("tbBuildViewsPrintDetails", "SeqID, PrintNum", "'v' || X, 'P' || X", 20001);
		// without it the print list's join reads every detail row for each view
		execute("CREATE INDEX IF NOT EXISTS PRINT_SEQ ON tbBuildViewsPrintDetails (SeqID)");
		bl10202 prints = new bl10202();
		prints.setPath(PATH);
		prints.outXLS("paging", new String[5]);
		assertPageBreak("BL10202.xls", "影像列印明細表", 3);
		bl10204_2 accountViews = new bl10204_2();
		accountViews.setPath(PATH);
		accountViews.outXLS("paging", new String[4]);
		assertPageBreak("BL10204_2.xls", "帳號流覽明細表", 3);
		bl10205_2 numberViews = new bl10205_2();
		numberViews.setPath(PATH);
		numberViews.outXLS("paging", new String[4]);
		assertPageBreak("BL10205_2.xls", "建號流覽明細表", 3);
	}
}
