/*
 * Gives the report tests a shared database fixture and readers for the .xls files the reports
 * write. Each helper opens its own JDBC connection from connections.properties and closes it
 * before returning, so a test can mix inserts, report runs and queries in any order. A test calls
 * reset first: it clears every table in TABLES and seeds the code names and the user that the
 * reports join to. output, row and cell then read the first sheet of a written report.
 */
package com.zenvidex.report;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/** Test helper: fills the stand-in database with a test's own rows and reads a written report. */
final class ReportDb {
	/** The folder a caller passes to setPath. */
	static final String PATH = "src/main/webapp/report/";
	/**
	 * These are the tables reset empties, so a table a test fills must be listed here, or its rows
	 * carry over into later tests.
	 */
	static final String[] TABLES = {"tbBuildNumsSnReps", "tbBuildNums", "tbBuildViews", "tbBuildViewsPrintDetails",
			"tbBuildViewsAccReps", "tbBuildViewsNumReps", "AspNetSignLogs", "BASCCODE", "UNIT", "EMPLOYEE", "APUSER",
			"tbBuilds", "DECLFORM"};

	/**
	 * Each call opens a new connection, and every helper here closes its connection through
	 * try-with-resources.
	 */
	static Connection open() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = ReportDb.class.getResourceAsStream("/connections.properties")) {
			settings.load(in);
		}
		return DriverManager.getConnection(settings.getProperty("ZenvidexConn.url"),
				settings.getProperty("ZenvidexConn.user"), settings.getProperty("ZenvidexConn.password"));
	}

	/** Empties every table, then adds the code names and the user "alice" (王小明, unit U1). */
	static void reset() throws Exception {
		try (Connection db = open()) {
			// Deleting before seeding keeps the BASCCODE, APUSER and EMPLOYEE rows below from
			// being duplicated.
			for (String table : TABLES) db.createStatement().executeUpdate("DELETE FROM " + table);
		}
		insert("BASCCODE", "KIND, CODE, CODENAME", "IMAGETYPE", "1", "建照", "IMAGETYPE", "2", "使照",
				"VIEWACTION", "10", "流覽", "VIEWACTION", "20", "列印");
		insert("APUSER", "USRID, EMPID", "alice", "E1");
		insert("EMPLOYEE", "EMPID, EMPNAME, UNITID", "E1", "王小明", "U1");
	}

	/** Inserts one row for each run of values that fills the columns. */
	static void insert(String table, String columns, Object... values) throws Exception {
		// The column count comes from the commas: "KIND, CODE, CODENAME" gives 3 and the marks "?,
		// ?, ?". Values must come in whole runs of that width, so 9 values make 3 rows.
		int width = columns.split(",").length;
		String marks = "?" + ", ?".repeat(width - 1);
		try (Connection db = open();
				PreparedStatement st = db.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")")) {
			for (int i = 0; i < values.length; i += width) {
				// setObject lets one run mix strings, numbers and nulls, with null binding SQL
				// NULL.
				for (int c = 0; c < width; c++) st.setObject(c + 1, values[i + c]);
				st.executeUpdate();
			}
		}
	}

	static String value(String sql, Object... params) throws Exception {
		try (Connection db = open(); PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
			ResultSet rs = st.executeQuery();
			// Only the first column of the first row is read; both an empty result and SQL NULL
			// give null, and numbers come back through toString, for example 2 as "2".
			return rs.next() && rs.getObject(1) != null ? rs.getObject(1).toString() : null;
		}
	}

	static HSSFSheet output(String userid, String template) throws Exception {
		// The file name is the user id joined to the template name, as in output/aliceBL40101.xls,
		// so different users' copies of one report sit side by side.
		try (InputStream in = new FileInputStream(PATH + "output/" + userid + template)) {
			return new HSSFWorkbook(new POIFSFileSystem(in)).getSheetAt(0);
		}
	}

	/** The text of cells 0 to cols - 1 of a row; a number as a whole number, a missing cell as "". */
	static String[] row(HSSFSheet sheet, int rowno, int cols) {
		String[] texts = new String[cols];
		HSSFRow row = sheet.getRow(rowno);
		for (int c = 0; c < cols; c++) {
			HSSFCell cell = row == null ? null : row.getCell((short) c);
			if (cell == null || cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) texts[c] = "";
			else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) texts[c] = String.valueOf((long) cell.getNumericCellValue());
			else texts[c] = cell.getStringCellValue();
		}
		return texts;
	}

	static String cell(HSSFSheet sheet, int rowno, int col) {
		// Reads cells 0 to col and keeps the last, so a missing row or cell also gives "".
		return row(sheet, rowno, col + 1)[col];
	}

	static String printDate() {
		// Builds today's print-date line as the reports put it in their header, for comparison.
		return "印表日期：" + new SimpleDateFormat("yyyy/MM/dd").format(new Date());
	}
}
