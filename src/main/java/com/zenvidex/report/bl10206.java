/*
 * Builds a yearly Excel table from a template workbook, with one row per unit holding twelve
 * monthly sums of a counter column and a year total, followed by a grand-total row. outXLS opens
 * the template and keeps the workbook, sheet and print setup in instance fields, then calls
 * execOut. execOut gets the table from getDataValue, cuts it into 33-row pages, fills headers,
 * detail rows and footers, and saves the file under the output folder. The other methods use those
 * shared fields, so outXLS must run before them.
 */
package com.zenvidex.report;

import com.codecharge.db.DBTools;
import com.codecharge.db.DbRow;
import com.codecharge.db.JDBCConnection;
import com.codecharge.db.JDBCConnectionFactory;
import com.codecharge.util.StringUtils;
import com.codecharge.util.Utils;

import java.io.File;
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
 * Page layout is inherited: page_rows and the page counter come from Ole2Adapter, and the
 * template's first page block is copied onto every later page.
 */
public class bl10206 extends Ole2Adapter {
		  /**
		   * 27 detail rows per page after the 4 header rows (dtl_start_row), then a blank row and
		   * the footer, fill the 33 rows set as page_rows: 4 + 27 + 2 = 33.
		   */
		  private int onepage_detail = 27;
		  private int dtl_start_row = 4;// 第4列起印明細資料
		  /**
		   * The 14 columns are the unit name (index 0), the twelve months (indexes 1 to 12) and
		   * the year total (index 13), matching the width of each row from getDataValue.
		   */
		  private int dtl_cols = 14; //幾欄
		  /**
		   * The template is read from path + "template" + separator + this name, and the output is
		   * saved as userid + this name in the output folder.
		   */
		  private String execlfilename="BL10206.xls";
			/**
			 * Filled from the file.separator system property in outXLS and reused by execOut when
			 * it builds the output file name.
			 */
			private String separator;

			/**
			 * Used as a plain string prefix, so it needs its own trailing separator; when empty,
			 * "template" and "output" resolve against the working directory.
			 */
			private String path;


			/**
			 * fs, wb, sheet and ps are replaced on each outXLS call and read by every later step
			 * of that export.
			 */
			public POIFSFileSystem fs;

			public HSSFWorkbook wb;

			public HSSFSheet sheet;

			public HSSFPrintSetup ps;
			
			/**
			 * These hold the template's header rows, body block and merged regions, captured once
			 * per export in execOut so they can be pasted onto each later page.
			 */
			HSSFCellStyle[][] header_style;
		  HSSFCellStyle[][] body_style;
			String[][] data;
      String[][] header_value;
      String[][] body_value;			
      
			Region[] region;
	  
  /**
   * 33 rows per page is the stride used for every row address below, so page n starts at sheet row
   * 33 * n.
   */
  public bl10206() {
    super.page_rows = 33;
  }
	  
		/**
		 * Only clears path, so later template and output files resolve relative to the working
		 * directory (for example template/BL10206.xls); the argument is not read.
		 */
		public void setReset(String notskippage) {
			this.path="";
			this.path="";
	  	}

  public void setPath(String path) {
    this.path = path;
  }
  
  public String getPath() {
  	return this.path;
  }
  
  // doubles single quotes so the value can be embedded in an SQL string literal
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Returns one row per UNIT record in UNITIE order plus a final total row, so the result always
   * has at least one row; each cell holds the lookup result converted to a string.
   */
  public String[][] getDataValue(String[] wherestring)
    throws Exception
    {
                // The escaped value goes into a new local array, so the caller's array keeps its
                // original text while every LIKE pattern below gets doubled quotes.
                wherestring = new String[] { escapeSql(wherestring[0]) };
                String ls_sql="";
                ls_sql = ls_sql + " SELECT  UNITIE,UNITNAME  ";
                ls_sql = ls_sql + " FROM  UNIT";
                ls_sql = ls_sql + " ORDER BY UNITIE";
    			
	          JDBCConnection conn = JDBCConnectionFactory.getJDBCConnection("ZenvidexConn");
	          System.err.println(ls_sql);
	          int li_total_row = 0;
	          Enumeration rows1 = null;
	          Enumeration rows2 = null;
	          int i = 0;
	          // The same query runs twice: the rows2 enumeration only counts rows to size the
	          // array, and rows1 fills it. Both are taken before the connection is closed.
	          rows1 = conn.getRows(ls_sql);
	          rows2 = conn.getRows(ls_sql);
	          conn.closeConnection();
	          while ((rows2 != null) && (rows2.hasMoreElements()))
					  {
			               rows2.nextElement();
									   li_total_row++;
					  }

	String[][] rds = null;
	      // The extra row is for the total appended after the loop; every cell starts as "" so
	      // columns without a value stay empty rather than null.
	      rds = new String[li_total_row + 1][dtl_cols];
		     for (int m = 0; m < rds.length; m++)
		        for (int n = 0; n < rds[m].length; n++) rds[m][n] = "";
				
	         while ((rows1 != null) && (rows1.hasMoreElements()))
									{
									  DbRow row1 = (DbRow)rows1.nextElement();
					// The unit id is escaped here because it is pasted into each of the thirteen
					// lookup conditions for this row.
					String unitid=escapeSql(Utils.convertToString(row1.get("UNITIE")));
					rds[i][0] =Utils.convertToString(row1.get("UNITNAME"));						
					rds[i][1] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"01%' and UNITID = '"+unitid+"'", "ZenvidexConn"));
					rds[i][2] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"02%' and UNITID = '"+unitid+"'", "ZenvidexConn"));
					rds[i][3] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"03%' and UNITID = '"+unitid+"'", "ZenvidexConn"));
					rds[i][4] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"04%' and UNITID = '"+unitid+"'", "ZenvidexConn"));
					rds[i][5] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"05%' and UNITID = '"+unitid+"'", "ZenvidexConn"));
					rds[i][6] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"06%' and UNITID = '"+unitid+"'", "ZenvidexConn"));
					rds[i][7] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"07%' and UNITID = '"+unitid+"'", "ZenvidexConn"));
					rds[i][8] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"08%' and UNITID = '"+unitid+"'", "ZenvidexConn"));					
					rds[i][9] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"09%' and UNITID = '"+unitid+"'", "ZenvidexConn"));
			 		rds[i][10] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"10%' and UNITID = '"+unitid+"'", "ZenvidexConn"));																
			 		rds[i][11] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"11%' and UNITID = '"+unitid+"'", "ZenvidexConn"));																
			 		rds[i][12] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"12%' and UNITID = '"+unitid+"'", "ZenvidexConn"));																
			 		// With no month after the prefix, this pattern matches every date starting
			 		// with wherestring[0], which gives the year total in column 13.
			 		rds[i][13] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"%'   and UNITID = '"+unitid+"'", "ZenvidexConn"));																				
             i++;            
          }
          
          // 合計
            rds[i][0] = "總計";	  			 		        
			 		// The total row repeats the thirteen lookups without the UNITID condition, so
			 		// it sums all employees, including those whose unit does not appear among the
			 		// listed units.
			 		rds[i][1] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"01%'", "ZenvidexConn"));
			 		rds[i][2] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"02%'", "ZenvidexConn"));
			 		rds[i][3] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"03%'", "ZenvidexConn"));
			 		rds[i][4] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"04%'", "ZenvidexConn"));
			 		rds[i][5] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"05%'", "ZenvidexConn"));
			 		rds[i][6] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"06%'", "ZenvidexConn"));
					rds[i][7] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"07%'", "ZenvidexConn"));
					rds[i][8] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"08%'", "ZenvidexConn"));					
					rds[i][9] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"09%'", "ZenvidexConn"));
			 		rds[i][10] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"10%'", "ZenvidexConn"));																
			 		rds[i][11] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"11%'", "ZenvidexConn"));																
			 		rds[i][12] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"12%'", "ZenvidexConn"));																
			 		rds[i][13] = Utils.convertToString(DBTools.dLookUp("sum(Counter)", "tbBuildViewsAccReps,APUSER,EMPLOYEE","APUSER.EMPID=EMPLOYEE.EMPID and tbBuildViewsAccReps.SeqID= APUSER.USRID collate Chinese_Taiwan_Stroke_CI_AS and replace(convert(char(10), tbBuildViewsAccReps.CountOn,112),' ','') like '"+wherestring[0]+"%'", "ZenvidexConn"));																				
			
		  return rds;
    }
  

	/**
	 * Writes the title (wherestring[0] followed by the fixed report title) and the print date into
	 * the current page's header rows. The page offset comes from the inherited page counter.
	 */
	private void printHeader(String[] wherestring)
		throws Exception
	{

		// Row 1 of the page block, column 0, takes the title. These cells must already exist in
		// the template or the pasted header, because getRow and getCell return existing cells
		// only.
		HSSFRow pageRow=sheet.getRow(page*page_rows+1);
		HSSFCell pageCell = pageRow.getCell((short)0);
    setBig5CellValue(wherestring[0]+"年度建號調閱次數統計表",pageCell);
    
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date current = new Date();		
		pageRow=sheet.getRow(page*page_rows+2);
		// The print date goes in column 10 of row 2 and uses today's date in yyyy/MM/dd form.
		pageCell = pageRow.getCell((short)10);
    setBig5CellValue("印表日期："+sdFormat.format(current),pageCell);       
    
  }

	/**
	 * The footer row is page * page_rows + rowpage + 5, where rowpage is the number of rows on the
	 * page; with 10 units a single page holds 11 rows, so the footer lands on row 16.
	 */
	private void printFoot(int rowpage)
		throws Exception
	{
		HSSFRow pageRow=sheet.getRow(page*page_rows+rowpage+5);
		HSSFCell pageCell = pageRow.getCell((short)1);
		setBig5CellValue("承辦單位：",pageCell);
		pageCell = pageRow.getCell((short)10);
		setBig5CellValue("機關首長：",pageCell);
  }

  /**
   * Synchronized because the workbook, sheet and captured template blocks are instance fields; two
   * exports on one instance would otherwise overwrite each other's workbook. Any failure is
   * wrapped and rethrown.
   */
  public synchronized boolean outXLS(String userid, String[] wherestring)
    throws Exception
    {
        boolean check_flag = true;
    
      try
      {	
		      separator = System.getProperty("file.separator");
					// Reads the first sheet of the template file; a missing file raises an
					// exception here, before any data is queried.
					fs = new POIFSFileSystem(new FileInputStream(getPath()+"template"+separator+execlfilename));
					wb = new HSSFWorkbook(fs);
					sheet = wb.getSheetAt(0);
					ps = sheet.getPrintSetup();
					// Automatic breaks are turned off, so page breaks come only from setPageBreak
					// after each 33-row block.
					sheet.setAutobreaks(false);

	    	check_flag = execOut(userid, wherestring);
	    	
	    	return check_flag;
	    	
    }
    catch (Exception e)
    {
	    	throw new Exception(e);
    }
  }
  
	/**
	 * Expects outXLS to have loaded wb, sheet and ps. It fills every page and writes the workbook,
	 * and the output stream is closed in the finally block even when writing fails.
	 */
	public boolean execOut(String userid,String[] wherestring)
		throws Exception
	{
  FileOutputStream fileOut=null;
  boolean check_flag = true;

 try	
	{   
	    System.err.println("bl40101.java: before getDataValue.");
			data=getDataValue(wherestring);
	    System.err.println("bi40201.java: end getDataValue.");
  
		 
    // The header (rows 0 to 3) and the body block (rows 4 to 32) of the template's first page are
    // captured before any data is written, so the copies stay blank apart from the template text.
    header_style = copyPageHeaderStyle(sheet, 0,0,dtl_start_row, dtl_cols);
             // 複製表頭格式
    header_value = copyPageHeaderValue(sheet, 0,0,dtl_start_row, dtl_cols);
             // 複製表頭資料
    body_style = copyPageBodyStyleBlock(sheet,dtl_start_row,0,page_rows, dtl_cols);
             //取得Block給定範圍的每列每欄的各別格式 
    body_value = copyPageBodyValueBlock(sheet,dtl_start_row,0,page_rows, dtl_cols);
             //取得Block給定範圍的每列每欄的各別值 
    region = copyMergedRegion(sheet);
             // 取得單元轉換的Region

		 System.err.println("1");	
		
  	int total_page=0;
    // Example: 28 rows give (28 - 1) / 27 + 1 = 2 pages, 27 rows give 1.
    total_page = (data.length -1) / onepage_detail + 1;
		 if (data.length == 0) {check_flag = false;}
			
 		  // The loop counter i is not used for addressing: header, detail and footer rows are all
 		  // placed through the inherited page counter.
 		  for (int i = 0; i < total_page; i++)
      {

                   //每頁折行的處理
             if (page != 0) {
                  // The first page uses the template rows directly; each later page gets the
                  // captured styles, fixed text and merged regions pasted at 33 * page, with the
                  // body block starting 4 rows lower.
                  pastePageHeaderStyle(sheet, header_style,page_rows*page,0);
                    // 貼上表頭格式
                  pastePageHeaderValue(sheet, header_value,page_rows*page,0);
                    // 貼上表頭資料
                  pasteMergedRegion(sheet, region, page_rows*page,0);
                    // 貼上單元轉換
                  pastePageBodyStyleBlock(sheet,body_style, page_rows*page+dtl_start_row,0);
                    // 貼上格式
                  pastePageBodyValueBlock(sheet,body_value, page_rows*page+dtl_start_row,0);
                    // 貼上固定資料
             } 
		 			System.err.println("2");
          // The header is written after pasting so that the pasted template text does not
          // overwrite the title and date.
          printHeader(wherestring);
 		 			System.err.println("3");
          // 明細資料的列印                        
          for (int j = 0; (j < onepage_detail) && (data.length > (onepage_detail * page + j)); j++)     
          {
             // Detail row j of the current page goes to sheet row page * 33 + 4 + j and takes data
             // entry page * 27 + j.
             printPageBody( onepage_detail * page + j + 1, data[onepage_detail * page + j], page_rows * page+dtl_start_row +j*1);
          }
 		 			System.err.println("4");
          // The footer follows the rows printed on this page.
          printFoot(Math.min(data.length - onepage_detail * page, onepage_detail));
 		 			System.err.println("5");
          // Ends the current 33-row block with a page break using the print setup.
          setPageBreak(ps);  

       }
       // The output name is userid followed by the template name. If its canonical path falls
       // outside the canonical output directory, an IOException is thrown before anything is
       // written.
       File outDir = new File(getPath()+"output");
       File outFile = new File(getPath()+"output"+separator+userid+execlfilename);
       String outDirPath = outDir.getCanonicalPath();
       // A trailing separator is added so that the prefix test cannot match a sibling folder whose
       // name merely starts with "output".
       if (!outDirPath.endsWith(File.separator)) outDirPath = outDirPath + File.separator;
       if (!outFile.getCanonicalPath().startsWith(outDirPath)) {
         throw new IOException("invalid output file name: " + userid + execlfilename);
       }
       // Creating the stream replaces any earlier file with the same name, for example from an
       // earlier run by the same userid.
       fileOut= new FileOutputStream(outFile);
       wb.write(fileOut);
  }
  catch (Exception e)
    {
      System.err.println("bl40101:execOut error is " + e.toString());
      throw new Exception(e.getMessage());
      } finally 
      {
     		if (fileOut != null) fileOut.close();
      }
    return check_flag;     
  }

  /**
   * Fills one sheet row from a 14-element data row; the first argument is not used. Errors are
   * logged and swallowed, so one bad row does not stop the report.
   */
  public void printPageBody(int j, String[] data, int rowno)
    throws IOException
  {
    try {
    HSSFRow row=sheet.getRow(rowno);
    HSSFCell cell = null;



          // Column 0 gets the unit name as text, or the total label on the last data row.
          cell =row.getCell((short)0);
          // 單位名稱
          setBig5CellValue(data[0],cell);
          
          cell =row.getCell((short)1);
          
          // Columns 1 to 13 are written as long numbers; an empty string (no matching counts)
          // skips the cell and leaves the template content in place.
          for(int i=1;i<=13;i++){
          	if(!StringUtils.isEmpty(data[i])){
            cell =row.getCell((short)i);
          	setBig5CellValue(Utils.convertToLong(data[i]).longValue(),cell);
            }
          }
    } catch (Exception e) 
    {
      // Swallowing the exception means a row that failed to convert appears partly filled in the
      // saved file, with no error reaching outXLS.
      System.err.println("bl40101:printPageBody error is " + e);
    }
  }
  

	}
