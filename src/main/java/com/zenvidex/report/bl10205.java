/*
 * Builds an Excel report of per-day view counters. getDataValue queries tbBuildViewsNumReps with
 * optional filters and turns each record into six display strings, and outXLS loads the
 * BL10205.xls template and hands off to execOut. execOut copies the template's header rows, body
 * row and merged regions and repeats them for each block of up to 20000 detail rows. It fills each
 * row through printPageBody and saves the workbook in the output folder under a name prefixed with
 * userid. The workbook, sheet and template copies are instance fields shared by these methods, so
 * setPath must come first and outXLS must run before execOut or printPageBody.
 */
package com.zenvidex.report;

import com.codecharge.db.DBTools;
import com.codecharge.db.DbRow;
import com.codecharge.db.JDBCConnection;
import com.codecharge.db.JDBCConnectionFactory;
import com.codecharge.util.StringUtils;
import com.codecharge.util.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class bl10205 extends Ole2Adapter {
	/**
	 * Detail rows per page; with the three header rows this fills the 20003-row stride that the
	 * constructor sets as page_rows.
	 */
	private int onepage_detail = 20000;
	/**
	 * Index of the first detail row in each page block; rows 0 to 2 hold the template header.
	 */
	private int dtl_start_row = 3;
	/**
	 * Columns per detail row, matching the six cells printPageBody writes.
	 */
	private int dtl_cols =6;
	/**
	 * Template file read from the template folder, also used as the suffix of the output file
	 * name.
	 */
	private String execlfilename = "BL10205.xls";
	private String separator;
	private String path;
	public POIFSFileSystem fs;
	public HSSFWorkbook wb;
	public HSSFSheet sheet;
	public HSSFPrintSetup ps;
	HSSFCellStyle[][] header_style;
	HSSFCellStyle[][] body_style;
	String[][] data;
	String[][] header_value;
	String[][] body_value;
	Region[] region;

	/**
	 * bl10205 class constructor
	 */
	public bl10205() {
		super();
		// Page n starts at row n*20003, so three full pages use rows 0 to 60008, inside the
		// 65536-row limit of the sheet format.
		page_rows = 20003; // one page max 65536 rows
	}

	public void setReset(String ls_filling_no) {
		path = "";
		path = "";

	}

	/**
	 * set the value for path attribute
	 * 
	 * @param path
	 *            - a value to set to this attribute
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * return the value of path attribute
	 * 
	 * @return - the value of path attribute
	 */
	public String getPath() {
		return path;
	}

	/**
	 * escape single quotes for use inside a SQL string literal
	 */
	private static String sqlQuote(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b
		// becomes a''b; null passes through unchanged.
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * get the data the value[][]
	 * 
	 * @param wherestring
	 *            - where condition
	 * @return - result
	 * @throws Exception
	 */
	public String[][] getDataValue(String[] wherestring) throws Exception {
		String ls_sql = "";
		ls_sql = ls_sql +" SELECT  replace(convert(char(10), CountOn,111),' ','') AS CountOn, dbo.f_getBuildNum(ISNULL(UPPER(SeqID),'')) AS SeqID, ISNULL(ViewType,'') AS ViewType, ISNULL(ViewAction,'') AS ViewAction, ISNULL(Counter,0) AS Counter  ";
		ls_sql = ls_sql + " FROM "
				+ " tbBuildViewsNumReps";
		// The always-true 1=1 lets each optional filter below be appended with a leading AND.
		ls_sql = ls_sql + " WHERE 1=1 ";

		// wherestring needs at least five entries: 0 matches SeqID as a substring, 1 ViewType, 4
		// ViewAction, while 2 and 3 bound the day inclusively; empty entries add no condition.
		if (!StringUtils.isEmpty(wherestring[0])) {
			ls_sql = ls_sql + " AND SeqID LIKE '%" + sqlQuote(wherestring[0]) + "%'";
		}
		if (!StringUtils.isEmpty(wherestring[1])) {
			ls_sql = ls_sql + " AND ViewType LIKE '%" + sqlQuote(wherestring[1]) + "%'";
		}
		if (!StringUtils.isEmpty(wherestring[2])) {
			// Style 111 renders CountOn as fixed-width, zero-padded yyyy/mm/dd, so string
			// comparison orders days correctly, provided the bound is given in the same form.
			ls_sql = ls_sql + " AND replace(convert(char(10), CountOn,111),' ','') >= '" + sqlQuote(wherestring[2]) + "'";
		}
		if (!StringUtils.isEmpty(wherestring[3])) {
			ls_sql = ls_sql + " AND replace(convert(char(10), CountOn,111),' ','') <= '" + sqlQuote(wherestring[3]) + "'";
		}
		if (!StringUtils.isEmpty(wherestring[4])) {
			ls_sql = ls_sql + " AND ViewAction LIKE '%" + sqlQuote(wherestring[4]) + "%'";
		}
		ls_sql = ls_sql + " ORDER BY CountOn, SeqID";
		JDBCConnection conn = JDBCConnectionFactory
				.getJDBCConnection("ZenvidexConn");
		System.err.println(ls_sql);
		int li_total_row = 0;
		Enumeration rows1 = null;
		Enumeration rows2 = null;
		int i = 0;
		// The same query runs twice: rows2 is only counted to size the result array, and rows1
		// supplies the values.
		rows1 = conn.getRows(ls_sql);
		rows2 = conn.getRows(ls_sql);
		conn.closeConnection();
		while (rows2 != null && rows2.hasMoreElements()) {

			rows2.nextElement();

			li_total_row++;

		}
		String[][] rds = null;
		// With no matching rows the array has length 0 and the fill loop below does nothing.
		rds = new String[li_total_row][dtl_cols];
		// Every cell starts as an empty string so no entry is null.
		for (int m = 0; m < rds.length; m++) {
			for (int n = 0; n < rds[m].length; n++) {
				rds[m][n] = ""; // clear array value
			}
		}

		while (rows1 != null && rows1.hasMoreElements()) {

			DbRow row2 = (DbRow) rows1.nextElement();
			// Column 0 is a 1-based running number in query order, not a database value.
			rds[i][0] = Utils.convertToString(i + 1);
			rds[i][1] = Utils.convertToString((row2.get("SeqID")));
			rds[i][2] = Utils.convertToString((row2.get("CountOn")));
			rds[i][3] = Utils.convertToString((row2.get("ViewType")));
			// The raw ViewType code serves only as the key for looking up its CODENAME in BASCCODE
			// under kind IMAGETYPE, and the name replaces it.
			rds[i][3] = Utils.convertToString(DBTools
					.dLookUp("CODENAME", "BASCCODE", "KIND = 'IMAGETYPE' AND CODE = '"+sqlQuote(rds[i][3])+"'",
							"ZenvidexConn"));
			rds[i][4] = Utils.convertToString((row2.get("ViewAction")));
			// Same replacement for ViewAction under kind VIEWACTION, so each record costs two
			// extra lookups.
			rds[i][4] = Utils.convertToString(DBTools
					.dLookUp("CODENAME", "BASCCODE", "KIND = 'VIEWACTION' AND CODE = '"+sqlQuote(rds[i][4])+"'",
							"ZenvidexConn"));
			rds[i][5] = Utils.convertToString((row2.get("Counter")));
			i++;
		}
		
		return rds;
	}

	/**
	 * print the header value to the excel sheet
	 * 
	 * @param wherestring
	 *            - where condition
	 * @throws Exception
	 */
	private void printHeader(String[] wherestring) throws Exception {
		HSSFRow pageRow;
		HSSFCell pageCell;
		
		pageRow = sheet.getRow(page * page_rows);
		pageCell = pageRow.getCell((short) 1);
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");  
		Date current=new Date();  
		
		// Header rows of the current page start at page*page_rows, so the date goes into column 3
		// of that page block's second row.
		pageRow = sheet.getRow(page * page_rows + 1);
		pageCell = pageRow.getCell((short) 3);
		// Writes a fixed label followed by today's date as yyyy/MM/dd.
		setBig5CellValue("印表日期：" + sdFormat.format(current), pageCell);

	}

	/**
	 * print the foot value to the excel sheet (nothing is printed)
	 * 
	 * @param printpage
	 *            - current print page no
	 * @throws Exception
	 */
	private void printFoot(String printpage) throws Exception {
	}

	/**
	 * output the excel
	 * 
	 * @param userid
	 *            - the userid
	 * @param wherestring
	 *            - the where condition
	 * @return -- return value
	 * @throws Exception
	 */
	public synchronized boolean outXLS(String userid, String[] wherestring)
			throws Exception {
		try {
			// The template path is path + template + separator + BL10205.xls; path is a raw
			// prefix, so it must end with a separator.
			separator = System.getProperty("file.separator");
			fs = new POIFSFileSystem(new FileInputStream(this.getPath()
					+ "template" + separator + this.execlfilename));
			wb = new HSSFWorkbook(fs);
			sheet = wb.getSheetAt(0);
			ps = sheet.getPrintSetup();
			// Automatic breaks are off so paging comes from the setPageBreak call after each page
			// block.
			sheet.setAutobreaks(false);
			execOut(userid, wherestring);
			return true;

		} catch (Exception e) {
			// Any failure, including a missing template, is rethrown wrapped in a new Exception.
			throw new Exception(e);
		}

	}

	/**
	 * exec out put the excel
	 * 
	 * @param userid
	 *            - the userid
	 * @param wherestring
	 *            - the where string
	 * @throws Exception
	 */
	public void execOut(String userid, String[] wherestring) throws Exception {
		FileOutputStream fileOut = null;
		try {

			System.err.println("bi30101.java: before getDataValue.");
			data = getDataValue(wherestring);
			System.err.println("bi30101.java: end getDataValue.");

			// The header spans rows 0 to 2 and columns 0 to 5; these copies are taken once from
			// the untouched template and reused for later pages.
			header_style = copyPageHeaderStyle(sheet, 0, 0, dtl_start_row - 1, dtl_cols - 1);
			header_value = copyPageHeaderValue(sheet, 0, 0, dtl_start_row - 1, dtl_cols - 1);
			body_style = copyPageBodyStyleBlock(sheet, dtl_start_row, 0, 4, dtl_cols);
			System.err.println("bi30101.java: end body_style.");
			body_value = copyPageBodyValueBlock(sheet, dtl_start_row, 0, 4, dtl_cols); 
			System.err.println("bi30101.java: end body_value.");
			region = copyMergedRegion(sheet);
			System.err.println("bi30101.java: end region.");
			int total_page = 0;
			// Integer division gives the page count: 45000 rows gives 44999/20000 = 2, plus 1 = 3
			// pages; 0 rows gives -1/20000, which truncates to 0, so one page with only the header
			// is still produced.
			total_page = ((data.length - 1) / onepage_detail) + 1;

			for (int i = 0; i < total_page; i++) {
				// The template already lays out the first page, so header, merged regions and body
				// are pasted only for later pages, offset by page_rows*page; offsets use the
				// inherited page field, not i.
				if (page != 0) {
					pastePageHeaderStyle(sheet, header_style, page_rows * page, 0);
					pastePageHeaderValue(sheet, header_value, page_rows * page, 0);
					pasteMergedRegion(sheet, region,page_rows * page,0); //state sheet
					pastePageBodyStyleBlock(sheet, body_style, page_rows * page
							+ dtl_start_row,0); //state body
					pastePageBodyValueBlock(sheet, body_value, page_rows * page
							+ dtl_start_row,0); //state body value
				}
				
				printHeader(wherestring);//title1

				// Stops at the page size or at the end of data; e.g. page 1, j 5 takes data[20005]
				// and writes it at sheet row 20003+3+5 = 20011.
				for (int j = 0; j < onepage_detail
						&& data.length > onepage_detail * page + j; j++) {
					    // Each detail row first receives the template body style and value, then
					    // printPageBody overwrites its cells.
					    pastePageBodyStyleBlock(sheet, body_style, page_rows * page + j
							+ dtl_start_row,0);
						pastePageBodyValueBlock(sheet, body_value, page_rows * page + j
								+ dtl_start_row,0);
						printPageBody(onepage_detail * page + j + 1,
								data[onepage_detail * page + j], page_rows
										* page + dtl_start_row + j * 1); //position body value

				}
				setPageBreak(ps);

			}

			// The output name is userid prefixed to the template name, so a rerun for the same
			// user replaces that user's earlier file.
			fileOut = new FileOutputStream(this.getPath() + "output"
					+ separator + userid + this.execlfilename);
			wb.write(fileOut);

		} catch (Exception e) {
			// Rethrows with only the original message; the finally block still closes the output
			// stream.
			throw new Exception(e.getMessage());
		} finally {
			if (fileOut != null) {
				fileOut.close();
			}

		}

	}

	/**
	 * print the body value to the excel sheet
	 * 
	 * @param j
	 *            - body no
	 * @param data
	 *            - the row values
	 * @param rowno
	 *            - row no
	 * @throws IOException
	 */
	public void printPageBody(int j, String[] data, int rowno)
			throws IOException {
		try {
			// Writes data[0] to data[5] into cells 0 to 5 of rowno; the row and cells must already
			// exist, which the pasted body block provides.
			HSSFRow row = sheet.getRow(rowno);
			HSSFCell cell1 = null;
			cell1 = row.getCell((short) 0);
			setBig5CellValue(data[0], cell1);
			cell1 = row.getCell((short) 1);
			setBig5CellValue(data[1], cell1);
			cell1 = row.getCell((short) 2);
			setBig5CellValue(data[2], cell1);
			cell1 = row.getCell((short) 3);
			setBig5CellValue(data[3], cell1);
			cell1 = row.getCell((short) 4);
			setBig5CellValue(data[4], cell1);
			cell1 = row.getCell((short) 5);
			setBig5CellValue(data[5], cell1);

		} catch (Exception e) {
			// Errors are only logged, so a failing row keeps the pasted template contents and the
			// report goes on.
			System.err.println("bi30101:printPageBody error is " + e);
		}
	}

}
