/*
 * Builds a paginated spreadsheet of overdue cases from an XLS template and emails a notice for
 * each case that has a contact address. outXLS opens the template and its first sheet into shared
 * fields. execOut then snapshots the first page's header, body and merged regions, and calls
 * getDataValue to fetch, format and count the rows. For every page it fills in the print date, up
 * to onepage_detail detail rows and a page footer; on pages after the first it first pastes the
 * snapshot at an offset of page_rows rows. getDataValue also writes an incremented CHECK_COUNT
 * back for each case it lists, and the finished workbook goes to the output folder under a name
 * prefixed with the user id.
 */
package com.zenvidex.report;

import com.codecharge.db.DBTools;
import com.codecharge.db.DbRow;
import com.codecharge.db.JDBCConnection;
import com.codecharge.db.JDBCConnectionFactory;
import com.codecharge.util.StringUtils;
import com.codecharge.util.Utils;
import com.zenvidex.util.JMail;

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

public class BL40901 extends Ole2Adapter{
	

	/**
	 * Detail rows per page; execOut divides the case count by this to get total_page.
	 */
	private int onepage_detail = 15; // 一頁內容
	/**
	 * Template row where detail rows begin; rows 0 to 2 are the header that is copied onto every
	 * page.
	 */
	private int dtl_start_row = 3;
	/**
	 * Columns per detail row, which is also the width of each row array returned by getDataValue.
	 */
	private int dtl_cols = 8;
	/**
	 * Name of both the template and the output file; the output copy is prefixed with the user id.
	 */
	private String execlfilename = "BL40901.xls";
	private String separator ;
	private String path;
	public POIFSFileSystem fs;
	public HSSFWorkbook wb;
	public HSSFSheet sheet;
	public HSSFPrintSetup ps; 
	/**
	 * Snapshots of page 0 of the template, taken in execOut before any data is written, so that
	 * later pages start from the blank layout.
	 */
	HSSFCellStyle[][] header_style;
	HSSFCellStyle[][] body_style;
	String[][] data;
	String[][] header_value;
	String[][] body_value;
	Region[] region;
	
	public BL40901(){
		// Each page spans 19 sheet rows: details fill rows 3 to 17 (3 plus 15) and printFoot
		// writes row 18.
		page_rows =19;
	}
	
	/**
	 * Ignores its argument and sets path to an empty string, so template and output paths become
	 * relative.
	 */
	public void setReset(String path) {
		this.path = "";
		this.path = "";
	}
	
	public void setPath(String path){
		this.path =path;
	}
	public String getPath(){
		return this.path;
	}
	
	/**
	 * Runs the query twice, once only to count rows so the array can be sized and once to fill it;
	 * wherestring is bound as the single ? parameter.
	 */
	public String[][] getDataValue(String userid,String wherestring) throws Exception {
	    StringBuffer sql_select = new StringBuffer();
	    // CHECK_COUNT comes back as the stored count plus one, with null counted as 0; OVER_DAY is
	    // the number of days from RE_DATE, read as yyyymmdd (style 112), to now, so a RE_DATE ten
	    // days back gives 10.
	    sql_select.append(" SELECT LO_EMAIL, NO_ID, INDEX_KEY, LICENSE_DESC, MATTER, LO_NAME, DATETIME9, RE_DATE, ISNULL(CHECK_COUNT,0) + 1 CHECK_COUNT, DATEDIFF(day,convert(datetime, CONVERT(varchar,RE_DATE), 112),getdate()) OVER_DAY ");
	    sql_select.append(" FROM DECLFORM ");
	    // Selects only status 5 or 8 with a return date on or before the bound value.
	    sql_select.append(" WHERE DF_STATUS IN ('5','8') AND RE_DATE <= ? ");
	    sql_select.append(" ORDER BY INDEX_KEY ");
	    JDBCConnection conn = JDBCConnectionFactory.getJDBCConnection("ZenvidexConn");
	    try {
	    int li_total_row = 0 ;
	    Enumeration rows1 = null;
	    Enumeration rows2 = null;
	    int i=0;
	    rows1 = conn.getRows(sql_select.toString(), wherestring);
	    rows2 = conn.getRows(sql_select.toString(), wherestring);
	    while ((rows2 != null) && (rows2.hasMoreElements())) {
	    	 rows2.nextElement();
	    	 li_total_row ++; 
	    }
	    String[][] rds = null;
	    // One row more than the count; the last row is never filled and keeps nulls, which is why
	    // execOut subtracts 1 when it computes pages.
	    rds=new String[li_total_row+1][dtl_cols];
	    DbRow row1;
	    while ((rows1 != null) && (rows1.hasMoreElements())) {
	    	row1 = (DbRow) rows1.nextElement();
	    	   String NO_ID = Utils.convertToString(row1.get("NO_ID"));
	    	   String LICENSE_DESC = Utils.convertToString(row1.get("LICENSE_DESC"));
	    	   String MATTER = Utils.convertToString(row1.get("MATTER"));
	    	   String LO_NAME = Utils.convertToString(row1.get("LO_NAME"));
	    	   String DATETIME9 = Utils.convertToString(row1.get("DATETIME9"));
	    	   String OVER_DAY = Utils.convertToString(row1.get("OVER_DAY"));
	    	   String CHECK_COUNT = Utils.convertToString(row1.get("CHECK_COUNT"));
	    	   String RE_DATE = Utils.convertToString(row1.get("RE_DATE"));
	    	   String LO_EMAIL = Utils.convertToString(row1.get("LO_EMAIL"));
	          
	          
	          // Column 0 is a 1-based sequence number in INDEX_KEY order.
	          rds[i][0] = Integer.toString(i+1);
	          rds[i][1] = LICENSE_DESC;
	          rds[i][2] = MATTER;
	          rds[i][3] = LO_NAME;
	          // A 14-character YYYYMMDDhhmmss value is cut to YYYY/MM/DD; values of any other
	          // length pass through unchanged.
	          if (DATETIME9.length() == 14 ) DATETIME9 = DATETIME9.substring(0 , 4) +"/"+DATETIME9.substring(4 , 6) + "/" + DATETIME9.substring(6 , 8);
	          rds[i][4] = DATETIME9;
	          // An 8-character YYYYMMDD return date becomes YYYY/MM/DD in the same way.
	          if (RE_DATE.length() == 8 ) RE_DATE = RE_DATE.substring(0 , 4) +"/"+RE_DATE.substring(4 , 6) + "/" + RE_DATE.substring(6 , 8);
	          rds[i][5] = RE_DATE;
	          rds[i][6] = OVER_DAY;
	          rds[i][7] = CHECK_COUNT;
	          // Stores the already incremented count, so each run of the report raises CHECK_COUNT
	          // by one for every case it lists.
	          String ls_sql = "UPDATE DECLFORM SET CHECK_COUNT=" + CHECK_COUNT +" WHERE NO_ID = " + NO_ID;
	          System.out.println("ls_sql:"+ls_sql);
	          conn.executeUpdate(ls_sql);
	          
	          // Mail settings are looked up again for each row from BASCCODE entries of KIND
	          // 'SMAIL'.
	          if (!StringUtils.isEmpty(LO_EMAIL)) {
	        	  String[] args = new String[25];
	        	  args[0] = Utils.convertToString(DBTools.dLookUp("CODENAME","BASCCODE","KIND='SMAIL' AND CODE='HOST'",
	        			  "ZenvidexConn"));
	        	  args[1] = Utils.convertToString(DBTools.dLookUp("CODENAME","BASCCODE","KIND='SMAIL' AND CODE='STYPE'",
	        			  "ZenvidexConn"));
	        	  
	        	  args[2] = Utils.convertToString(DBTools.dLookUp("CODENAME","BASCCODE","KIND='SMAIL' AND CODE='ID'",
	        			  "ZenvidexConn"));
	        	  // Missing ID or PW settings are normalised to an empty string before the
	        	  // argument array is passed on.
	        	  if (StringUtils.isEmpty(args[2])) args[2] = "";
	        	  args[3] = Utils.convertToString(DBTools.dLookUp("CODENAME","BASCCODE","KIND='SMAIL' AND CODE='PW'",
	        			  "ZenvidexConn"));
	        	  if (StringUtils.isEmpty(args[3])) args[3] = "";
	        	  args[24] = "";
	        	  args[4] = Utils.convertToString(DBTools.dLookUp("CODENAME","BASCCODE","KIND='SMAIL' AND CODE='FROM'",
	        			  "ZenvidexConn"));
	        	  args[5] =  "建管檔案數位影像管理系統（請勿回信）";
	        	  args[6] = LO_EMAIL;
	        	  args[8] = "";
	        	  args[9] = "";
	        	  args[10] = "";
	        	  args[11] = "";
	        	  // The subject and body are built from the licence description and OVER_DAY.
	        	  args[12] = LICENSE_DESC+"案件逾期通知";
	        	  args[13] = "建造執照號碼："+LICENSE_DESC+"，已逾期"+OVER_DAY+"天。請儘速歸還。";
	        	  String MAIL_SUCCESS = JMail.SendMail(args);
	        	  if (MAIL_SUCCESS.equals("YES")) {
	        	      
	        	  }
	        	  
	          }
	          
	          i++;
	        }
	    
		return rds;
	    } finally {
	    // Runs in finally, so the connection closes even when the query, the update or the mail
	    // throws.
	    conn.closeConnection();
	    }
	}

	/**
	 * Writes the print date into column 4 of the second row of the block at page*page_rows, using
	 * the inherited page field.
	 */
	private void printHeader(String wherestring) throws Exception {
		
        HSSFRow pageRow = sheet.getRow(page*page_rows);
        HSSFCell pageCell = pageRow.getCell((short)2);
        SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy/MM/dd");
        Date current=new Date();
   
        
        pageRow = sheet.getRow(page*page_rows+1);
        pageCell = pageRow.getCell((short)4);
        setBig5CellValue("印表日期："+sdFormat.format(current) ,pageCell);
	}

	/**
	 * The page parameter hides the inherited field; it is 0-based and shown 1-based, so page 0 of
	 * 3 prints 第1頁，共3頁 in the block's last row (offset 18).
	 */
	private void printFoot(String wherestring,int total_page,int page) throws Exception {
		HSSFRow pageRow = sheet.getRow(page*page_rows+18);
		HSSFCell pageCell = pageRow.getCell((short)0);
	    setBig5CellValue("第"+(page+1)+ "頁，共"+total_page+"頁",pageCell);    	
	}
    /**
     * Synchronized because the workbook, sheet and print setup live in instance fields that
     * execOut and the print methods share; the template is read from path + "template" +
     * separator.
     */
    public synchronized boolean outXLS(String userid,String wherestring) throws Exception {
        
			try {
				separator=System.getProperty("file.separator");
				fs = new POIFSFileSystem(new FileInputStream(getPath()+"template"+separator+execlfilename));
				wb = new HSSFWorkbook(fs);
				sheet = wb.getSheetAt(0);
				ps = sheet.getPrintSetup();
				// With automatic breaks off, the layout rests on the fixed 19-row page blocks.
				sheet.setAutobreaks(false);
							
				System.out.println("debug1:"+wherestring);
				System.out.println("debug1:"+userid);
				execOut(userid,wherestring);
				
				return true;
				}
				catch(Exception e){
					throw new Exception(e);
				}
    }
	public void execOut(String userid,String wherestring) throws Exception{
		FileOutputStream fileOut = null;
		try {
	        // The snapshots must be taken before any data is written so that pasted pages carry
	        // the empty template, not page 0's values.
	        header_style = copyPageHeaderStyle(sheet,0,0,dtl_start_row-1,dtl_cols-1);
	        header_value = copyPageHeaderValue(sheet,0,0,dtl_start_row-1,dtl_cols-1);
	        body_style = copyPageBodyStyleBlock(sheet,dtl_start_row,0,page_rows,dtl_cols);
	        body_value = copyPageBodyValueBlock(sheet,dtl_start_row,0,page_rows,dtl_cols);
	        region = copyMergedRegion(sheet);
	    
	        System.out.println("debug2:");

	        data = getDataValue(userid,wherestring);
	        int total_page = 0;
	        if (data != null) {
	        	// data.length - 1 leaves out the trailing empty row; 31 cases give an array of 32
	        	// and ceil(31/15) = 3 pages, while zero cases give 0, which max raises to 1 so an
	        	// empty page is still produced.
	        	total_page = Math.max(1, (int)Math.ceil((data.length-1)/(double)onepage_detail));
	        }
	        else {
	        	total_page = 1;
	        }	        
	        int row_count = 0;
	        for (int i=0;i<total_page;i++) {
	            // Page 0 already has the template layout; every later page needs the header,
	            // merged regions and body pasted at page_rows*page.
	            if (page != 0) {
	               pastePageHeaderStyle(sheet,header_style,page_rows*page,0);
	               pastePageHeaderValue(sheet,header_value,page_rows*page,0);
	               pasteMergedRegion(sheet,region,page_rows*page,0);
	               pastePageBodyStyleBlock(sheet,body_style,page_rows*page+dtl_start_row,0);
	               pastePageBodyValueBlock(sheet,body_value,page_rows*page+dtl_start_row,0);
	            }
				printHeader(wherestring);
				System.out.println("debug3:");
				// row_count runs on across pages, so each page continues where the previous page
				// stopped, up to 15 rows.
				for (int j=0;(j<onepage_detail)&&(data.length>row_count);j++,row_count++) {
					System.out.println("debug3-1:");
					// The target row is the page block start plus dtl_start_row plus j; on page 1,
					// j = 0 gives 19 + 3 = 22.
					printPageBody(data[row_count],page_rows*page+dtl_start_row+j);
					System.out.println("debug3-2:");
				}
				System.out.println("debug4:");
				printFoot(wherestring,total_page,i);
                System.out.println("debug5:");
                setPageBreak(ps);
	        }
		   // The file is named userid + BL40901.xls in the output folder, so a second run for the
		   // same user overwrites it.
		   fileOut = new FileOutputStream(getPath()+"output"+separator+userid+execlfilename);
           wb.write(fileOut);
		
	        }catch (Exception e) {
		        System.err.println("execOut error is " + e.toString());
		        // Only the message is rethrown, so the original stack trace is printed neither
		        // here nor by the caller.
		        throw new Exception(e.getMessage()); 
	        } finally {
		        // Closed in finally, whether or not the write succeeded.
		        if (fileOut != null) fileOut.close();
	        }
	}
	
	/**
	 * Column 0 is always written; columns 1 to 7 are written only when non-empty, which leaves the
	 * template cell as it was; errors are printed, not thrown.
	 */
	public void printPageBody(String[] data1, int rowno) throws IOException {
	    			
		try{
			HSSFRow row = sheet.getRow(rowno);
			HSSFCell cell1 = null;
			cell1 = row.getCell((short)0);
		    setBig5CellValue(data1[0],cell1);
		    if (!StringUtils.isEmpty(data1[1])){
			    cell1 = row.getCell((short)1);
			    setBig5CellValue(data1[1],cell1);
		    }
		    
		    if (!StringUtils.isEmpty(data1[2])){
			    cell1 = row.getCell((short)2);
			    setBig5CellValue(data1[2],cell1);
		    }
		    
		    if (!StringUtils.isEmpty(data1[3])){
			    cell1 = row.getCell((short)3);
			    setBig5CellValue(data1[3],cell1);
		    }
		    
		    if (!StringUtils.isEmpty(data1[4])){
			    cell1 = row.getCell((short)4);
			    setBig5CellValue(data1[4],cell1);
		    }
		    
		    if (!StringUtils.isEmpty(data1[5])){
			    cell1 = row.getCell((short)5);
			    setBig5CellValue(data1[5],cell1);
		    }
		    
		    if (!StringUtils.isEmpty(data1[6])){
			    cell1 = row.getCell((short)6);
			    setBig5CellValue(data1[6],cell1);
		    }
		    
		    if (!StringUtils.isEmpty(data1[7])){
			    cell1 = row.getCell((short)7);
			    setBig5CellValue(data1[7],cell1);
		    }
		    
		   
		}
		catch(Exception e){
		    System.err.println("printPageBody error is "+e);
		    }
	 }
	
	/**
	 * Sets the bounds on the region object passed in, changing the caller's object, and adds it to
	 * the sheet; the long arguments are narrowed to short.
	 */
	public void MergeRegion(Region region , long scol, long ecol, long srow, long erow) {
		try {
			region.setColumnFrom((short)scol); 
			region.setColumnTo((short)ecol); 
			region.setRowFrom((short)srow); 
			region.setRowTo((short)erow);   
			sheet.addMergedRegion(region);

		}catch(Exception e){
		      System.err.println("fp50211:MergeRegion error is "+e);
		}
	}
	
}
