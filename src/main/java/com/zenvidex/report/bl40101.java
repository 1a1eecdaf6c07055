/*
 * Builds a paged Excel report of declaration records by loading an .xls template, filling it in
 * and writing a copy for each user. outXLS opens the template and keeps the workbook, sheet and
 * print setup in instance fields. execOut then calls getDataValue and copies the first page's
 * header, body and merged regions. For each page it pastes that layout where needed, then prints
 * the header date, the detail rows and the page footer. getDataValue also stamps each matching
 * DECLFORM row as processed, so running the report changes the database.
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
import java.math.BigDecimal;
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

public class bl40101  extends Ole2Adapter{
  /**
   * Detail rows per page; with 3 header rows and one footer row this fills the 29-row page block
   * set in the constructor (3 + 25 + 1 = 29).
   */
  private int onepage_detail = 25;
  /**
   * Number of header rows at the top of each page block; detail rows start right after them.
   */
  private int dtl_start_row = 3;
  private int dtl_cols = 6;
  private String execlfilename = "BL40101.xls";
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
  
  public bl40101(){
    // page_rows is inherited; a 29-row page block puts the footer at offset 28.
    this.page_rows = 29;
  }
  
	public void setReset(String change_kind) {
		this.path = "";
		this.path = "";
	}

	/**
	 * The value is joined directly to "template" and "output", so it needs a trailing file
	 * separator.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}

  // 跳脫 SQL 字串常值中的單引號
  private static String escapeSql(String value) {
    // Doubles each quote so the value stays inside its SQL string literal, e.g. a'b becomes a''b.
    return value == null ? null : value.replace("'", "''");
  }

  // 將數值條件轉為 SQL 數值常值
  private static String toSqlNumber(String value) {
    // Parsing through BigDecimal lets only a number reach the SQL text; non-numeric input throws
    // NumberFormatException, and 1.5E3 becomes 1500.
    return new BigDecimal(value.trim()).toPlainString();
  }

  // 產生資料
  public String[][] getDataValue(String userid,String[] wherestring) throws Exception
  {

	  // wherestring must hold at least ten entries; each non-empty entry adds one AND filter, the
	  // text ones as a prefix LIKE and entries 7 and 8 as inclusive numeric bounds on DATETIME2.
	  String ls_sql ="";
	    ls_sql =" SELECT NO_ID, INDEX_KEY, LICENSE_DESC, MATTER, LO_NAME, LO_KIND,LO_DATE, BuildHouse,INDEX_DESC ";
	    ls_sql +=" FROM DECLFORM LEFT JOIN tbBuilds ON DECLFORM.INDEX_KEY = tbBuilds.SYSID collate Chinese_Taiwan_Stroke_CI_AS ";
	    ls_sql +=" WHERE DF_STATUS <> '0' ";
	    if (!StringUtils.isEmpty(wherestring[0])){
	      ls_sql=ls_sql+" AND ISNULL(LO_NAME,'') LIKE '"+escapeSql(wherestring[0])+"%' ";
	    }
	    if (!StringUtils.isEmpty(wherestring[1])){
	      ls_sql=ls_sql+" AND ISNULL(MATTER,'') LIKE '"+escapeSql(wherestring[1])+"%' ";
	    }
	    if (!StringUtils.isEmpty(wherestring[2])){
	      ls_sql=ls_sql+" AND ISNULL(BMPAS,'') LIKE '"+escapeSql(wherestring[2])+"%' ";
	    }
	    if (!StringUtils.isEmpty(wherestring[3])){
	      ls_sql=ls_sql+" AND ISNULL(LICENSE_YY,'') LIKE '"+escapeSql(wherestring[3])+"%' ";
	    }
	    if (!StringUtils.isEmpty(wherestring[4])){
	      ls_sql=ls_sql+" AND ISNULL(LICENSE_KIND,'') LIKE '"+escapeSql(wherestring[4])+"%' ";
	    }
	    if (!StringUtils.isEmpty(wherestring[5])){
	      ls_sql=ls_sql+" AND ISNULL(LICENSE_NO1,'') LIKE '"+escapeSql(wherestring[5])+"%' ";
	    }
	    if (!StringUtils.isEmpty(wherestring[6])){
	      // A null STATUS2 is treated as N, so filtering by N also matches rows that were never
	      // stamped.
	      ls_sql=ls_sql+" AND ISNULL(STATUS2,'N') LIKE '"+escapeSql(wherestring[6])+"%' ";
	    }
	    if (!StringUtils.isEmpty(wherestring[7])){
	      ls_sql=ls_sql+" AND ISNULL(DATETIME2,0) >= "+toSqlNumber(wherestring[7])+" ";
	    }
	    if (!StringUtils.isEmpty(wherestring[8])){
	        ls_sql=ls_sql+" AND ISNULL(DATETIME2,0) <= "+toSqlNumber(wherestring[8])+" ";
	    }
	    if (!StringUtils.isEmpty(wherestring[9])){
	        ls_sql=ls_sql+" AND ISNULL(BuildHouse,'') LIKE '"+escapeSql(wherestring[9])+"%' ";
	    }

	    // Rows are grouped by BuildHouse, the same value that is translated for column 1.
	    ls_sql=ls_sql+" ORDER BY BuildHouse,INDEX_KEY ";
	   
	JDBCConnection conn = JDBCConnectionFactory.getJDBCConnection("ZenvidexConn");
	try {
	
	System.err.println(ls_sql);
	
	
	//取得行數另1變數li_total_row, 並初始陣列值  
	int li_total_row = 0;

	Enumeration rows1 = null;
	Enumeration rows2 = null;
	
	int i=0;

	// The same query runs twice: rows2 only counts rows to size the array, and rows1 then fills
	// it.
	rows1 = conn.getRows(ls_sql);

	rows2 = conn.getRows(ls_sql);
	
	while(rows2 != null && rows2.hasMoreElements() )
	{
		rows2.nextElement();
		li_total_row++;
	}
	
	String[][] rds = null;
	// Seven columns are allocated and pre-filled with empty strings; column 6 is never set, and
	// column 5 stays empty when the date is not 14 characters long.
	rds = new String[li_total_row][7];
	for (int m = 0; m < rds.length; m++) {
	      for (int n = 0; n < rds[m].length; n++) {
	        rds[m][n] = "";
	      }
	}

    while(rows1 != null && rows1.hasMoreElements() )
    {
    	DbRow row1 = (DbRow) rows1.nextElement();
    	// The sequence number is 1-based, so the first row gets "1".
    	rds[i][0] = Utils.convertToString(i+1);
    	// Looks up CODENAME in BASCCODE under KIND WAREHOUSE for this row's BuildHouse; one lookup
    	// runs per row.
    	rds[i][1] = Utils.convertToString(DBTools.dLookUp("CODENAME", "BASCCODE", "KIND='WAREHOUSE' AND CODE='"+escapeSql(Utils.convertToString(row1.get("BuildHouse")))+"'", "ZenvidexConn"));
    	rds[i][2] = Utils.convertToString(row1.get("LICENSE_DESC"));
    	rds[i][3] = Utils.convertToString(row1.get("LO_NAME"));
    	String NO_ID = Utils.convertToString(row1.get("NO_ID"));
    	String LO_KIND = Utils.convertToString(row1.get("LO_KIND"));
    	String LO_DATE = Utils.convertToString(row1.get("LO_DATE"));
    	if(LO_KIND.equals("1")){
    		LO_KIND="府內";
    	}else if(LO_KIND.equals("2")){
    		LO_KIND="府外、民眾";
    	}else {
    		LO_KIND="其他";
    	}
    	rds[i][4] = Utils.convertToString(row1.get("INDEX_DESC"));
    	
    	// Takes characters 0-4, 4-6 and 6-8 of a 14-character timestamp and joins them with
    	// slashes, dropping the time part.
    	if (LO_DATE.length()==14) rds[i][5] = LO_DATE.substring(0,4)+"/"+LO_DATE.substring(4,6)+"/"+LO_DATE.substring(6,8);
    	ls_sql = "SELECT E.EMPNAME FROM APUSER A,EMPLOYEE E WHERE A.EMPID=E.EMPID AND USRID = '"+escapeSql(userid)+"'";

    	Enumeration rows3 = conn.getRows(ls_sql);
    	String NAME2=""; 
    	while(rows3 != null && rows3.hasMoreElements() )	{
    		DbRow row3 = (DbRow) rows3.nextElement();
	      NAME2 = Utils.convertToString(row3.get("EMPNAME"));
    	}
    	
    	SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date current = new Date();
		
    	// Sets DF_STATUS to 2 and STATUS2 to Y, and stores the user's employee name and the
    	// current time as a yyyyMMddHHmmss number; the STATUS2 guard means a row already stamped
    	// keeps its first name and time.
    	ls_sql = "UPDATE DECLFORM SET DF_STATUS='2',STATUS2='Y',NAME2=(SELECT E.EMPNAME FROM APUSER A,EMPLOYEE E WHERE A.EMPID=E.EMPID AND USRID = '"+escapeSql(userid)+"'"+")";
    	  	ls_sql += ",DATETIME2="+sdFormat.format(current); 
    	  	ls_sql += "  WHERE ISNULL(STATUS2,'') = '' and NO_ID = "+NO_ID+"";
    	System.out.println("ls_sql:"+ls_sql);
    	conn.executeUpdate(ls_sql);
    	  	
   	i++;
   	}

	  return rds;
	} finally {
	// Runs even when a query throws, so the connection is released on every path.
	conn.closeConnection();
	}
  }

  // Header設定
  private void printHeader(String userid,String[] wherestring) throws Exception {
    //列印日期
    HSSFRow page_row = sheet.getRow(page * page_rows);
    HSSFCell page_cell = page_row.getCell((short) 2);
    
    SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date current = new Date();
    
    // The print date goes in cell 3 of the second row of the current page block, e.g. row 30 when
    // page is 1.
    page_row = sheet.getRow(page * page_rows + 1);
    page_cell = page_row.getCell((short) 3);
    setBig5CellValue("印表日期：" + sdFormat.format(current), page_cell);

  }

  // Foot設定
  private void printFoot(String printpage) throws Exception {
    // 列印頁次
    HSSFRow page_row = sheet.getRow(page * page_rows+28);
    // Offset 28 is the last row of the 29-row block, so when page is 1 the footer lands on row 57.
    HSSFCell page_cell = page_row.getCell((short) 0);
    setBig5CellValue(printpage, page_cell);
  }

  // 主程式
  public synchronized boolean outXLS(String userid,String[] wherestring) throws Exception {

    // The method is synchronized because the workbook, sheet and data live in instance fields that
    // execOut reads and overwrites.
    boolean check_flag = true;
    try {

      this.separator = System.getProperty("file.separator");
      
      // The template is read fresh on each call, so pages pasted by a previous run are not carried
      // over.
      this.fs = new POIFSFileSystem(new FileInputStream(this.getPath() +"template"+this.separator+this.execlfilename));
      this.wb = new HSSFWorkbook(this.fs);
      this.sheet = this.wb.getSheetAt(0);
      this.ps = this.sheet.getPrintSetup();
      // Automatic breaks are turned off so the page breaks set for each page block decide where
      // pages split.
      this.sheet.setAutobreaks(false);

      // 填入資料
      check_flag = execOut(userid,wherestring);
    } catch (Exception e) {
      // Any failure, including a missing template, is wrapped and rethrown, so a false return only
      // means no data.
      throw new Exception(e);
    }
    return check_flag;
  }

  // 依樣板逐頁填入資料並輸出檔案；無資料時回傳 false
  public boolean execOut(String userid,String[] wherestring) throws Exception {

    FileOutputStream fileOut = null;
    boolean check_flag = true;
    try {
	System.err.println("bl40101.java: before getDataValue.");
      this.data = getDataValue(userid,wherestring);
	System.err.println("bi40201.java: end getDataValue.");
      // 複製table header Style
      this.header_style = copyPageHeaderStyle(this.sheet, 0, 0, dtl_start_row, dtl_cols);
      // 複製table header Value
      this.header_value = copyPageHeaderValue(this.sheet, 0, 0, dtl_start_row, dtl_cols);
      // 複製table body Style

      this.body_style = copyPageBodyStyleBlock(this.sheet, dtl_start_row, 0, page_rows, dtl_cols);
      // 複製table body Value

      this.body_value = copyPageBodyValueBlock(this.sheet, dtl_start_row, 0, page_rows, dtl_cols);

      // 複製合併欄位
      this.region = copyMergedRegion(this.sheet);
System.err.println("1");
      int total_page = 0;
      // 列印表格內容 資料處理
      total_page = (this.data.length - 1) / onepage_detail + 1;
      // Zero rows makes the method return false, though the file is still written.
      if (this.data.length == 0)
        check_flag = false;
      for (int i = 0; i < total_page; i++) {
        // Page 0 already has the template layout; later pages get the captured header, merged
        // regions and body pasted at offset page*page_rows.
        if (this.page != 0) {
          // 貼header style
          this.pastePageHeaderStyle(this.sheet, this.header_style, this.page_rows * this.page, 0);
          // 貼header value
          this.pastePageHeaderValue(this.sheet, this.header_value, this.page_rows * this.page, 0);
          // 貼合併欄位
          this.pasteMergedRegion(this.sheet, this.region, this.page_rows * this.page, 0);

          // 貼body style
          this.pastePageBodyStyleBlock(this.sheet, this.body_style, this.page_rows * this.page + this.dtl_start_row,
              0);
          // 貼body value
          this.pastePageBodyValueBlock(this.sheet, this.body_value, this.page_rows * this.page + this.dtl_start_row,
              0);
        }
System.err.println("2");
        // 印表頭HEADER
        this.printHeader(userid,wherestring);
System.err.println("3");
          // 資料內容
          for (int j = 0; j < onepage_detail; j++) {
            // The data index is onepage_detail*page+j and the sheet row is page*page_rows+3+j,
            // e.g. page 1 with j 0 writes data[25] to row 32; the check skips slots past the last
            // record on the final page.
            if (this.data.length > onepage_detail * this.page + j) {
              this.printPageBody(onepage_detail * this.page + j + 1, this.data[onepage_detail * this.page + j],
                  this.page_rows * this.page + this.dtl_start_row + j * 1);
            }
          }
System.err.println("4");
          // 列印頁次
          this.printFoot("第" + (this.page + 1) + "頁，共" + total_page + "頁");
System.err.println("5");
        // Applied once per page block after its content is written.
        this.setPageBreak(this.ps);
      }

      // The output name is the user id prefixed to the template name inside the output folder, so
      // each user has one file that every run overwrites.
      fileOut = new FileOutputStream(this.getPath() +"output"+separator+userid+execlfilename);
      this.wb.write(fileOut);

    } catch (Exception e) {
    	System.err.println("bl40101:execOut error is "+e.toString());
      // The error is logged first, and only its message is rethrown.
      throw new Exception(e.getMessage());
    } finally {
      if (fileOut != null) {
        // Closed in finally so the stream is released even if writing fails.
        fileOut.close();
      }
    }
    return check_flag;
  }

	// 將一筆資料寫入指定列的各欄位
	public void printPageBody(int j, String[] rowData, int rowno)
			throws IOException {

		try {
			// The row and its cells must already exist in the template; if not, the exception is
			// logged below and this record is skipped rather than stopping the report.
			HSSFRow row = sheet.getRow(rowno);
			HSSFCell cell = null;

			cell = row.getCell((short) 0);

			setBig5CellValue(rowData[0], cell); // 序號

			cell = row.getCell((short) 1);
			setBig5CellValue(rowData[1], cell); // 管理單位

			cell = row.getCell((short) 2);
			setBig5CellValue(rowData[2], cell); // 證書編號

			cell = row.getCell((short) 3);
			setBig5CellValue(rowData[3], cell); // 誰申請

			cell = row.getCell((short) 4);
			setBig5CellValue(rowData[4], cell); // 用途及類別

			cell = row.getCell((short) 5);
			setBig5CellValue(rowData[5], cell); // 申請日期

		} catch (Exception e) {
			System.err.println("bl40101:printPageBody error is " + e);
		}

	}
}
