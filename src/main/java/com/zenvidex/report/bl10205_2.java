/*
 * Builds an Excel listing of individual build views. getDataValue reads tbBuildViews with optional
 * exact-match filters and turns each record into eight display strings, and outXLS loads the
 * BL10205_2.xls template and calls execOut. execOut copies the template's header rows, body row
 * and merged regions and repeats them for each block of up to 20000 detail rows. It fills each row
 * through printPageBody and saves the workbook in the output folder with userid prefixed to the
 * name. The workbook, sheet and template copies are instance fields shared by these methods, so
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

public class bl10205_2 extends Ole2Adapter {
	/**
	 * Detail rows per page; with the three header rows this gives the 20003-row stride set as
	 * page_rows.
	 */
	private int onepage_detail = 20000;
	/**
	 * Index of the first detail row in each page block; rows 0 to 2 are the template header.
	 */
	private int dtl_start_row = 3;
	/**
	 * Columns per detail row, matching the eight cells printPageBody writes.
	 */
	private int dtl_cols =8;
	private String execlfilename = "BL10205_2.xls";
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
	 * bl10205_2 class constructor
	 */
	public bl10205_2() {
		super();
		// Page n begins at row n*20003; three full pages end at row 60008, within the 65536-row
		// sheet limit.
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
		// Doubles single quotes so the value fits inside a quoted SQL literal, e.g. a'b becomes
		// a''b; null is returned as null.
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
		// LogOn is formatted with style 120 (yyyy-mm-dd hh:mi:ss) and dashes become slashes, so it
		// reads yyyy/mm/dd hh:mi:ss.
		ls_sql = ls_sql +" SELECT  dbo.f_getBuildNum(UPPER(BuildNum)) BuildNum,Ip,Account,replace(ltrim(rtrim(convert(char(100), LogOn,120))),'-','/') LogOn,Image,ViewType,ViewAction  ";
		ls_sql = ls_sql + " FROM "
				+ " tbBuildViews";
		// The always-true 1=1 lets each optional filter start with AND.
		ls_sql = ls_sql + " WHERE 1=1 ";

		// wherestring needs at least four entries: 0 selects one LogOn day, 1 ViewType, 2
		// ViewAction and 3 BuildNum, all by exact match; empty entries are skipped.
		if (!StringUtils.isEmpty(wherestring[0])) {
			// Style 111 yields yyyy/mm/dd, so entry 0 must be given in exactly that form to match
			// a day.
			ls_sql = ls_sql + " AND replace(convert(char(10), LogOn,111),' ','') = '" + sqlQuote(wherestring[0]) + "'";
		}
		if (!StringUtils.isEmpty(wherestring[1])) {
			ls_sql = ls_sql + " AND ViewType = '" + sqlQuote(wherestring[1]) + "'";
		}
		if (!StringUtils.isEmpty(wherestring[2])) {
			ls_sql = ls_sql + " AND ViewAction = '" + sqlQuote(wherestring[2]) + "'";
		}
		if (!StringUtils.isEmpty(wherestring[3])) {
			// Compares the raw BuildNum column, while the selected BuildNum is passed through
			// f_getBuildNum for display.
			ls_sql = ls_sql + " AND BuildNum = '" + sqlQuote(wherestring[3]) + "'";
		}
		ls_sql = ls_sql + " ORDER BY LogOn,BuildNum";
		JDBCConnection conn = JDBCConnectionFactory
				.getJDBCConnection("ZenvidexConn");
		System.err.println(ls_sql);
		int li_total_row = 0;
		Enumeration rows1 = null;
		Enumeration rows2 = null;
		int i = 0;
		// The query runs twice: rows2 is only counted to size the array, rows1 provides the
		// values.
		rows1 = conn.getRows(ls_sql);
		rows2 = conn.getRows(ls_sql);
		conn.closeConnection();
		while (rows2 != null && rows2.hasMoreElements()) {

			rows2.nextElement();

			li_total_row++;

		}
		String[][] rds = null;
		// No matches give a zero-length array, and the fill loop is skipped.
		rds = new String[li_total_row][dtl_cols];
		// Prefill with empty strings so no cell is null.
		for (int m = 0; m < rds.length; m++) {
			for (int n = 0; n < rds[m].length; n++) {
				rds[m][n] = ""; // clear array value
			}
		}

		while (rows1 != null && rows1.hasMoreElements()) {

			DbRow row2 = (DbRow) rows1.nextElement();
			// Column order differs from the SELECT: running number, build, account, logon time,
			// view type name, action name, IP, image; printPageBody writes them to cells 0 to 7 in
			// this order.
			rds[i][0] = Utils.convertToString(i + 1);
			rds[i][1] = Utils.convertToString((row2.get("BuildNum")));
			rds[i][2] = Utils.convertToString((row2.get("Account")));
			rds[i][3] = Utils.convertToString((row2.get("LogOn")));
			rds[i][4] = Utils.convertToString((row2.get("ViewType")));
			// The ViewType code is only the lookup key; its CODENAME from BASCCODE under kind
			// IMAGETYPE replaces it.
			rds[i][4] = Utils.convertToString(DBTools
					.dLookUp("CODENAME", "BASCCODE", "KIND = 'IMAGETYPE' AND CODE = '"+sqlQuote(rds[i][4])+"'",
							"ZenvidexConn"));
			rds[i][5] = Utils.convertToString((row2.get("ViewAction")));
			// Same replacement for ViewAction under kind VIEWACTION, adding a second lookup per
			// record.
			rds[i][5] = Utils.convertToString(DBTools
					.dLookUp("CODENAME", "BASCCODE", "KIND = 'VIEWACTION' AND CODE = '"+sqlQuote(rds[i][5])+"'",
							"ZenvidexConn"));
			rds[i][6] = Utils.convertToString((row2.get("Ip")));
			rds[i][7] = Utils.convertToString((row2.get("Image")));
			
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
		
		pageRow = sheet.getRow(page * page_rows + 1);
		pageCell = pageRow.getCell((short) 3);
		// Writes a fixed label and today's date as yyyy/MM/dd into column 3 of the current page
		// block's second row.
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
			// Reads path + template + separator + BL10205_2.xls; path must end with a separator
			// because it is joined as a raw prefix.
			separator = System.getProperty("file.separator");
			fs = new POIFSFileSystem(new FileInputStream(this.getPath()
					+ "template" + separator + this.execlfilename));
			wb = new HSSFWorkbook(fs);
			sheet = wb.getSheetAt(0);
			ps = sheet.getPrintSetup();
			// With automatic breaks off, paging comes only from setPageBreak after each page
			// block.
			sheet.setAutobreaks(false);
			execOut(userid, wherestring);
			return true;

		} catch (Exception e) {
			// Wraps any failure, such as a missing template, in a new Exception.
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

			// Header copies cover rows 0 to 2 and columns 0 to 7, taken once from the untouched
			// template for reuse on later pages.
			header_style = copyPageHeaderStyle(sheet, 0, 0, dtl_start_row - 1, dtl_cols - 1);
			header_value = copyPageHeaderValue(sheet, 0, 0, dtl_start_row - 1, dtl_cols - 1);
			body_style = copyPageBodyStyleBlock(sheet, dtl_start_row, 0, 4, dtl_cols);
			System.err.println("bi30101.java: end body_style.");
			body_value = copyPageBodyValueBlock(sheet, dtl_start_row, 0, 4, dtl_cols); 
			System.err.println("bi30101.java: end body_value.");
			region = copyMergedRegion(sheet);
			System.err.println("bi30101.java: end region.");
			int total_page = 0;
			// E.g. 20000 rows gives 19999/20000 = 0, plus 1 = one page; 20001 rows gives two; 0
			// rows still gives one header-only page.
			total_page = ((data.length - 1) / onepage_detail) + 1;

			for (int i = 0; i < total_page; i++) {
				// Page 0 uses the template layout as loaded; later pages get header, regions and
				// body pasted at page_rows*page, using the inherited page field.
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

				// Ends at the page size or the last record; page 0, j 7 takes data[7] and writes
				// it at sheet row 3+7 = 10.
				for (int j = 0; j < onepage_detail
						&& data.length > onepage_detail * page + j; j++) {
					    // Pastes the template body into each detail row before printPageBody fills
					    // in its values.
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

			// Saved in the output folder as userid + BL10205_2.xls, replacing any earlier file of
			// the same user.
			fileOut = new FileOutputStream(this.getPath() + "output"
					+ separator + userid + this.execlfilename);
			wb.write(fileOut);

		} catch (Exception e) {
			// Only the message of the failure is kept; the stream is still closed in finally.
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
			// The row and its eight cells must already exist; the pasted body block supplies them.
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
			cell1 = row.getCell((short) 6);
			setBig5CellValue(data[6], cell1);
			cell1 = row.getCell((short) 7);
			setBig5CellValue(data[7], cell1);

		} catch (Exception e) {
			// Errors are logged and swallowed, so a failed row keeps the template contents and the
			// remaining rows are still written.
			System.err.println("bi30101:printPageBody error is " + e);
		}
	}

}
