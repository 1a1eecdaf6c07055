/*
 * Builds an Excel report from a template for a comma-separated list of document numbers, and marks
 * each listed DECLFORM row as processed. outXLS must run first: it loads the template into the
 * shared fs, wb, sheet and ps fields, then calls execOut. execOut captures the first page's
 * layout, queries the rows through getDataValue, and writes up to 20 detail rows per 24-row page
 * with a page-number footer. getDataValue updates each row as it reads it, so producing the report
 * is also what records the processing.
 */
package com.zenvidex.report;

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

/**
 * 
 * 執行收受公文原始軌跡單上的處理動作，表頭的值無法做設定。
 * 
 */

public class BL40801 extends Ole2Adapter {
	/**
	 * With page_rows at 24, a page holds two header rows, these 20 detail rows (indices 2 to 21)
	 * and the footer on index 23.
	 */
	private int onepage_detail = 20; // 一頁的明細筆數
	private int dtl_start_row = 2; // 明細資料開始列
	private int dtl_cols = 6; // 明細資料総欄
	private String execlfilename = "BL40801.xls";
	private String separator; // 系統路徑分隔符號
	private String path; // 路徑

	public POIFSFileSystem fs;
	public HSSFWorkbook wb;
	public HSSFSheet sheet;
	public HSSFPrintSetup ps;

	HSSFCellStyle[][] header_style; // 頁首格式
	HSSFCellStyle[][] body_style; // 本体格式

	String[][] data; // 查詢後資料
	String[][] header_value; // 頁首內容值
	String[][] body_value; // 本体內容值

	Region[] region; // 合併資訊 起始、结束欄位、起始、结束列號

	public BL40801() {
		this.page_rows = 24; // 一頁的總列數(包括明細、表尾)
	}

	// Set Reset variable
	public void setReset(String strPageNo) {
		path = "";

		path = ""; // 路徑
	}

	/*
	 * Outxls Class set path
	 */
	public void setPath(String path) {
		// The value is joined directly to "template" and "output", so it must end with a path
		// separator.
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

	// SQL 字串內的單引號跳脫
	private static String escapeSql(String s) {
		// Doubling each single quote keeps a value inside its SQL string literal; null stays null.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * 取得指定收文號碼的公文資料，並將其標記為已處理
	 * 
	 * @param userid
	 *            使用者代號
	 * @param wherestring
	 *            以逗號分隔的收文號碼
	 */
	public String[][] getDataValue(String userid, String wherestring)
			throws Exception {
		StringBuffer sql_select = new StringBuffer();
		String NO_ID_list = ""; // 收文號碼清單
		String[] allSplit = wherestring.split(","); // 將收文號碼字串切開成陣列

		for (int i = 0; i < allSplit.length; i++) {
			if (allSplit[i] == null || allSplit[i].equals(""))
				continue; // 若字串為空，繼續檢查下一字串

			// For "A,,B" the empty entry is skipped and the list becomes A' , 'B, which the IN
			// clause wraps as ('A' , 'B'); with no entries at all it becomes ('').
			if (NO_ID_list.equals("")) // 若清單仍為空
				NO_ID_list += escapeSql(allSplit[i]); // 收文號碼加過來
			else
				// 收文號碼加前後引號及逗號
				NO_ID_list += ("' , '" + escapeSql(allSplit[i]));
		}

		// 公文資料
		sql_select.append(" SELECT NO_ID,LICENSE_DESC,MATTER, LO_NAME,LO_KIND,LO_DATE ");
		sql_select.append(" FROM DECLFORM ");
		sql_select.append(" WHERE NO_ID in ('" + NO_ID_list + "')");
		sql_select.append(" ORDER BY NO_ID ");

		JDBCConnection conn = JDBCConnectionFactory
				.getJDBCConnection("ZenvidexConn"); // 資料庫連結
		try {
		int li_total_row = 0;
		Enumeration rows1 = null; // 公文資料
		Enumeration rows2 = null; // 公文資料
		int i = 0;

		// The same query runs twice: the second result is only counted to size the array, and the
		// first is read for the data.
		rows1 = conn.getRows(sql_select.toString());
		rows2 = conn.getRows(sql_select.toString());

		// 取出資料總筆數
		while (rows2 != null && rows2.hasMoreElements()) {
			rows2.nextElement();

			li_total_row++;
		}

		String[][] rds = null;
		// One row more than the records found is allocated, and that last row is never filled
		// here; execOut subtracts it when counting pages.
		rds = new String[li_total_row + 1][dtl_cols];

		while (rows1 != null && rows1.hasMoreElements()) {
			DbRow row1 = (DbRow) rows1.nextElement();
			String NO_ID = Utils.convertToString(row1.get("NO_ID")); // 流水號
			String LICENSE_DESC = Utils.convertToString(row1
					.get("LICENSE_DESC")); // 申請案號
			String MATTER = Utils.convertToString(row1.get("MATTER")); // 案由
			String LO_NAME = Utils.convertToString(row1.get("LO_NAME")); // 申請人
			String LO_KIND = Utils.convertToString(row1.get("LO_KIND")); // 資料來源類別
			String LO_DATE = Utils.convertToString(row1.get("LO_DATE")); // 申報日期

			rds[i][0] = Integer.toString(i + 1); // 欄位0，編號，自行編
			rds[i][1] = LICENSE_DESC; // 欄位1，申請案號
			rds[i][2] = MATTER; // 欄位2，案由
			rds[i][3] = LO_NAME; // 欄位3，申請人
			// Codes 1 and 2 map to fixed labels; every other value, including an empty one,
			// becomes 其他.
			if (LO_KIND.equals("1"))
				LO_KIND = "府內";
			else if (LO_KIND.equals("2"))
				LO_KIND = "府外、民眾";
			else
				LO_KIND = "其他";
			rds[i][4] = LO_KIND; // 欄位4，資料來源
			// A 14-character timestamp in yyyyMMddHHmmss form keeps only its first eight digits,
			// as yyyy/MM/dd; any other length is kept unchanged.
			if (LO_DATE.length() == 14) {
				LO_DATE = LO_DATE.substring(0, 4) + "/"
						+ LO_DATE.substring(4, 6) + "/"
						+ LO_DATE.substring(6, 8);
			}
			rds[i][5] = LO_DATE; // 欄位5，申報日期
			i++;

			sql_select.setLength(0);
			// 依使用者代號取得使用者姓名
			sql_select
					.append("SELECT E.EMPNAME FROM APUSER A,EMPLOYEE E WHERE A.EMPID=E.EMPID AND USRID = '"
							+ escapeSql(userid) + "'");
			// The user lookup runs again for each record; if several rows match, the last EMPNAME
			// wins, and if none match, the name stays empty.
			Enumeration rows3 = conn.getRows(sql_select.toString());
			String NAME7 = "";

			while (rows3 != null && rows3.hasMoreElements()) {
				DbRow row3 = (DbRow) rows3.nextElement();
				NAME7 = Utils.convertToString(row3.get("EMPNAME"));
			}
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date current = new Date();
			sql_select.setLength(0);
			// Each record is marked with the user's name and the current time in yyyyMMddHHmmss
			// form, one UPDATE per record on the same connection.
			sql_select
					.append("UPDATE DECLFORM SET STATUS7='Y',NAME7='" + escapeSql(NAME7)
							+ "',DATETIME7='" + sdFormat.format(current)
							+ "'WHERE  NO_ID = '" + escapeSql(NO_ID) + "'");
			System.out.println("sql_select:" + sql_select);
			conn.executeUpdate(sql_select.toString());
		}

		return rds;
		} finally {
		conn.closeConnection();
		}
	}

	/**
	 * 輸出表頭
	 */
	private void printHeader(String wherestring) throws Exception {

	}

	/**
	 * 輸出表尾
	 * 
	 * @param wherestring
	 *            單頭條件
	 * @throws Exception
	 */
	private void printFoot(String wherestring, int total_page, int page)
			throws Exception {

		HSSFRow pageRow;
		HSSFCell pageCell;
		// 到達表尾起始位置
		pageRow = sheet.getRow((page * page_rows + 23));
		pageCell = pageRow.getCell((short) 0);

		setBig5CellValue("第" + (page + 1) + "頁，共" + total_page + "頁", pageCell);

	}

	/**
	 * 輸出excel
	 * 
	 * 
	 */

	public synchronized boolean outXLS(String userid, String wherestring)
			throws Exception {
		try {
			separator = System.getProperty("file.separator"); // 系統路徑分隔符號
			// 取 /"路徑"/template/表格名稱
			fs = new POIFSFileSystem(new FileInputStream(getPath() + "template"
					+ separator + execlfilename));

			wb = new HSSFWorkbook(fs);

			sheet = wb.getSheetAt(0);
			ps = sheet.getPrintSetup();
			sheet.setAutobreaks(false); // 自動分頁Reset

			System.out.println("debug1:" + wherestring);
			System.out.println("debug1:" + userid);
			// execOut reuses the workbook, sheet and print setup stored in the fields above. The
			// synchronized method keeps two calls from sharing them at once.
			execOut(userid, wherestring);

			return true;
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * 產生報表內容並輸出 excel 檔
	 * 
	 * @param userid
	 *            使用者代號
	 * @param wherestring
	 *            以逗號分隔的收文號碼
	 */
	public void execOut(String userid, String wherestring) throws Exception {
		FileOutputStream fileOut = null;

		try {
			// Header and body cells, styles and merged regions are captured from the first page
			// before any data is written, so later pages receive the template's blank layout.
			header_style = copyPageHeaderStyle(sheet, 0, 0, dtl_start_row - 1,
					dtl_cols - 1);
			header_value = copyPageHeaderValue(sheet, 0, 0, dtl_start_row - 1,
					dtl_cols - 1);

			body_style = copyPageBodyStyleBlock(sheet, dtl_start_row, 0,
					this.page_rows, dtl_cols);
			body_value = copyPageBodyValueBlock(sheet, dtl_start_row, 0,
					this.page_rows, dtl_cols);

			region = copyMergedRegion(sheet);

			System.out.println("debug2:");

			// 查詢得到資料
			data = getDataValue(userid, wherestring);

			// The extra row from getDataValue is subtracted: 45 records give 46 rows and
			// ceil(45/20) = 3 pages. No records still give one page.
			int total_page = 0;
			// 表尾合計總頁數
			if (data != null)
				total_page = Math.max(1, (int) Math.ceil((data.length - 1) / (double) onepage_detail));
			else
				total_page = 1;

			int row_count = 0;
			int i = 0;
			for (i = 0; i < total_page; i++) {
				if (page != 0) {
					this.pastePageHeaderStyle(sheet, header_style, page_rows
							* page, 0);
					this.pastePageHeaderValue(sheet, header_value, page_rows
							* page, 0);

					this.pasteMergedRegion(sheet, region, page_rows * page, 0);

					this.pastePageBodyStyleBlock(sheet, body_style, page_rows
							* page + dtl_start_row, 0);
					this.pastePageBodyValueBlock(sheet, body_value, page_rows
							* page + dtl_start_row, 0);

				}
				printHeader(wherestring);
				System.out.println("debug3:");
				int j = 0;
				// row_count carries across pages, so each page continues with the next record
				// instead of restarting at zero.
				for (j = 0; (j < onepage_detail && data.length > row_count); row_count++, j++) {
					System.out.println("debug3-1:");
					printPageBody(data[row_count], page_rows * page
							+ dtl_start_row + j);
					System.out.println("debug3-2:");
				}
				System.out.println("debug4:");
				printFoot(wherestring, total_page, i);
				System.out.println("debug5:");
				this.setPageBreak(ps);

			}

			// 給定檔案路徑
			fileOut = new FileOutputStream(getPath() + "output" + separator
					+ userid + execlfilename);

			wb.write(fileOut);
		} catch (Exception e) {
			System.err.println("execOut error is " + e.toString());
			throw new Exception(e.getMessage());
		} finally {
			if (fileOut != null) {
				fileOut.close();
			}
		}
	}

	/**
	 * 輸出明細的本体內容值
	 * 
	 * @param data1
	 *            一筆明細資料
	 * @param rowno
	 *            輸出列號
	 */

	public void printPageBody(String[] data1, int rowno) throws IOException {
		try {
			HSSFRow row = sheet.getRow(rowno);
			HSSFCell cell1 = null;

			cell1 = row.getCell((short) 0);
			// Column 0 is always written. The other columns are written only when non-empty, so
			// otherwise the template's content in those cells stays in place.
			setBig5CellValue(data1[0], cell1);

			// 若不是空值，就輸出到表格中。若該欄為空值，就跳過不輸出
			if (!StringUtils.isEmpty(data1[1])) {
				cell1 = row.getCell((short) 1);
				setBig5CellValue(data1[1], cell1);// 申請案號
			}
			if (!StringUtils.isEmpty(data1[2])) {
				cell1 = row.getCell((short) 2);
				setBig5CellValue(data1[2], cell1);// 案由
			}
			if (!StringUtils.isEmpty(data1[3])) {
				cell1 = row.getCell((short) 3);
				setBig5CellValue(data1[3], cell1);// 申請人
			}
			if (!StringUtils.isEmpty(data1[4])) {
				cell1 = row.getCell((short) 4);
				setBig5CellValue(data1[4], cell1);// 來源
			}
			if (!StringUtils.isEmpty(data1[5])) {
				cell1 = row.getCell((short) 5);
				setBig5CellValue(data1[5], cell1);// 日期
			}

		} catch (Exception e) {
			// Errors for one row are logged and swallowed, so a missing row or cell does not stop
			// the remaining rows or the file output.
			System.err.println("printPageBody error is " + e);
		}
	}

	/**
	 * 依照合併範圍值 (合併橫向)
	 * 
	 * @param region
	 *            合併範圍物件
	 * @param scol
	 *            開始欄位
	 * @param ecol
	 *            結束欄位
	 * @param srow
	 *            開始列號
	 * @param erow
	 *            結束列號
	 */
	public void MergeRegion(Region region, long scol, long ecol, long srow,
			long erow) {
		try {
			// The long arguments are narrowed to short for the Region setters, and the given
			// Region is changed in place before being added to the sheet.
			region.setColumnFrom((short) scol);
			region.setColumnTo((short) ecol);
			region.setRowFrom((short) srow);
			region.setRowTo((short) erow);
			sheet.addMergedRegion(region);
		} catch (Exception e) {
			System.err.println("fp50211:MergeRegion error is " + e);
		}
	}
}
