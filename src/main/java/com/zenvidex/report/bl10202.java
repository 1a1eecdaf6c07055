/*
 * Builds an Excel report of print-detail view records from a template workbook. outXLS opens the
 * template under path plus "template", then execOut loads the rows through getDataValue. execOut
 * copies the template's header and body-row styles, values and merged regions, fills one sheet row
 * per record through printPageBody, and writes the workbook under path plus "output". getDataValue
 * joins tbBuildViews with tbBuildViewsPrintDetails, applies up to five optional filters, and
 * returns a string grid whose column 0 is a running number. outXLS sets fs, wb, sheet and ps,
 * which execOut and the print methods read, so it must run first.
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

public class bl10202 extends Ole2Adapter{
	/**
	 * Detail records per page block; together with the three header rows this gives the 20003 rows
	 * of page_rows.
	 */
	private int onepage_detail=20000;
	private int dtl_start_row=3;
	private int dtl_cols=8;
	private String execlfilename="BL10202.xls";
	
	private String separator;
	private String path;
	
	public POIFSFileSystem fs;
	public HSSFWorkbook wb;
	public HSSFSheet sheet;
	public HSSFPrintSetup ps;
	
	HSSFCellStyle header_style[][];
	HSSFCellStyle body_style[][];
	String[][] data;
	String[][] header_value;
	String[][] body_value;
	
	Region region[];
		
	public bl10202(){
		super();
		// 20003 is dtl_start_row (3) plus onepage_detail (20000), so each page block starts right
		// after the previous block's last detail row.
		page_rows=20003;
	}

	/**
	 * Clears the base path; the argument is not read.
	 */
	public void setReset(String empty){
	    path="";
        this.path="";
	}
	
	/**
	 * The path is concatenated directly with "template" and "output", so it needs a trailing
	 * separator: "/data/" gives "/data/template/BL10202.xls".
	 */
	public void setPath(String path){
		this.path=path;
	}
	
	public String getPath(){
		return path;
	}	
	
	// doubles single quotes so a value can sit inside a SQL string literal
	private String sqlQuote(String value){
		// A null value passes through as null.
		return value==null?null:value.replace("'","''");
	}
	
	/**
	 * wherestring needs at least five entries: 0 account part, 1 build number part, 2 and 3
	 * inclusive date bounds, 4 print number part. Entries that StringUtils.isEmpty reports as
	 * empty add no condition.
	 */
	public String[][] getDataValue(String[] wherestring) throws Exception{
		String ls_sql="";
		// Convert style 111 yields yyyy/mm/dd, so the string comparisons on LogOn below follow
		// date order when bounds use the same format.
		ls_sql=ls_sql+ " SELECT  replace(convert(char(10), LogOn,111),' ','') AS LogOn, ISNULL(Account,'') AS Account, dbo.f_getBuildNum(ISNULL(UPPER(BuildNum),'')) AS BuildNum, ISNULL(PrintNum,'') AS PrintNum, ISNULL(ViewType,'') AS ViewType, ISNULL(Image,'') AS Image, ISNULL(Ip,'') AS Ip  ";
		ls_sql=ls_sql+ " FROM  tbBuildViews,tbBuildViewsPrintDetails";
		ls_sql=ls_sql+ " WHERE (tbBuildViews.SeqID=tbBuildViewsPrintDetails.SeqID) AND (ViewAction='20') ";
		
		if(!StringUtils.isEmpty(wherestring[0])){
			ls_sql=ls_sql + " AND Account LIKE '%"+sqlQuote(wherestring[0])+"%'";
		}		
		if(!StringUtils.isEmpty(wherestring[1])){
			ls_sql=ls_sql + " AND UPPER(BuildNum) LIKE '%"+sqlQuote(wherestring[1])+"%'";
		}	
		if(!StringUtils.isEmpty(wherestring[2])){
			ls_sql=ls_sql + " AND replace(convert(char(10), LogOn,111),' ','') >= '"+sqlQuote(wherestring[2])+"'";
		}	
		if(!StringUtils.isEmpty(wherestring[3])){
			ls_sql=ls_sql + " AND replace(convert(char(10), LogOn,111),' ','') <= '"+sqlQuote(wherestring[3])+"'";
		}
		if(!StringUtils.isEmpty(wherestring[4])){
			ls_sql=ls_sql + " AND PrintNum LIKE  '%"+sqlQuote(wherestring[4])+"%'";
		}
		ls_sql=ls_sql + " ORDER BY LogOn, Account, BuildNum, PrintNum";
		
		JDBCConnection conn = JDBCConnectionFactory.getJDBCConnection("ZenvidexConn");
		System.err.println(ls_sql);
		int li_total_row=0;
		Enumeration rows2=null;
		Enumeration rows1=null;
		int i=0;
		// the query runs twice: one result is only used to count the rows
		rows1 = conn.getRows(ls_sql);
		rows2 = conn.getRows(ls_sql);
		// Both results are fetched before the connection closes, and the enumerations are only
		// walked afterwards.
		conn.closeConnection();
		while (rows2 != null && rows2.hasMoreElements()) {
	        rows2.nextElement();
	        li_total_row++;
	    }
	    String[][] rds = null;
	    rds =new String[li_total_row][dtl_cols];
		// Every cell starts as an empty string, so no column of the grid is null.
		for(int m=0;m<rds.length;m++){
			for(int n=0;n<rds[m].length;n++){
				rds[m][n]="";
			}
		}
	    while (rows1 != null && rows1.hasMoreElements()) {
	        DbRow row2 = (DbRow)rows1.nextElement();
            // Column 0 is a 1-based running number, so the third row gets "3".
            rds[i][0]=Utils.convertToString(i+1);
	        rds[i][1]=Utils.convertToString(row2.get("LogOn"));
			
			rds[i][2]=Utils.convertToString(row2.get("Account"));
			rds[i][3]=Utils.convertToString(row2.get("BuildNum"));
			rds[i][4]=Utils.convertToString(row2.get("PrintNum"));
			rds[i][5]=Utils.convertToString(row2.get("ViewType"));
			// The ViewType code is replaced by its CODENAME from BASCCODE under KIND 'IMAGETYPE',
			// which costs one lookup per row.
			rds[i][5]=Utils.convertToString(DBTools.dLookUp("CODENAME","BASCCODE","KIND = 'IMAGETYPE' AND CODE = '"+sqlQuote(rds[i][5])+"'","ZenvidexConn"));
			rds[i][6]=Utils.convertToString(row2.get("Image"));
			rds[i][7]=Utils.convertToString(row2.get("Ip"));	
			i++;			
		}
		return rds;
	}	
	
	
	/**
	 * Writes a label and today's date as yyyy/MM/dd into column 3 of the second row of the current
	 * page block. On page 1 that is row 20004. The row must already exist in the template or in a
	 * pasted header.
	 */
	private void printHeader(String[] wherestring) throws Exception{
		HSSFRow pageRow=sheet.getRow(page*page_rows);
		HSSFCell pageCell=pageRow.getCell((short)1);
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date current = new Date();
		pageRow=sheet.getRow(page*page_rows+1);
		pageCell=pageRow.getCell((short)3);
		setBig5CellValue("印表日期："+sdFormat.format(current),pageCell);
	}	
	
	private void printFoot(String printpage)throws Exception{

	}	

    
	/**
	 * Any failure is wrapped in a new Exception, so true is only returned after the workbook has
	 * been written.
	 */
	public synchronized boolean outXLS(String userid,String[] wherestring) throws Exception {
        try{
			separator=System.getProperty("file.separator");
      fs=new POIFSFileSystem(new FileInputStream(getPath()+"template"+separator+execlfilename));			
			wb = new HSSFWorkbook(fs);
			sheet = wb.getSheetAt(0);
			ps=sheet.getPrintSetup();
			sheet.setAutobreaks(false);				
			execOut(userid,wherestring);
			return true;
		}catch(Exception e) {
            throw new Exception(e);
        }
    }
	
	
	/**
	 * The template's header and body blocks are copied before any row is written, so the copies
	 * reflect the untouched template.
	 */
	public void execOut(String userid,String[] wherestring) throws Exception{
		FileOutputStream fileOut=null;
		try{
			System.err.println("bi30101.java: before getDataValue.");
			data=getDataValue(wherestring);
			
			System.err.println("bi30101.java: end getDataValue.");
			// The header block covers rows 0 to 2 and columns 0 to 7.
			header_style=copyPageHeaderStyle(sheet,0,0,dtl_start_row-1,dtl_cols-1);
			header_value=copyPageHeaderValue(sheet,0,0,dtl_start_row-1,dtl_cols-1);
			body_style=copyPageBodyStyleBlock(sheet,dtl_start_row,0,4,dtl_cols);
			System.err.println("bi30101.java: end body_style.");
			body_value=copyPageBodyValueBlock(sheet,dtl_start_row,0,4,dtl_cols);
			System.err.println("bi30101.java: end body_value.");
			region=copyMergedRegion(sheet);
			System.err.println("bi30101.java: end region.");
			
			int total_page=0;
			// Integer division rounds up the page count: 45000 rows give 44999/20000 = 2, plus 1 =
			// 3. An empty result gives -1/20000 = 0, plus 1 = 1, so a header page is still
			// produced.
			total_page=((data.length-1)/onepage_detail)+1;
		    for (int i=0;i<total_page;i++){
				// Row offsets come from the inherited page value, not from i. Page 0 uses the
				// template rows in place, and later pages get the header, merged regions and first
				// body row pasted at page_rows*page.
				if(page!=0){
					pastePageHeaderStyle(sheet,header_style,page_rows*page,0);
					pastePageHeaderValue(sheet,header_value,page_rows*page,0);
					pasteMergedRegion(sheet,region,page_rows*page,0);
					pastePageBodyStyleBlock(sheet,body_style,page_rows*page+dtl_start_row,0);
					pastePageBodyValueBlock(sheet,body_value,page_rows*page+dtl_start_row,0);
				}
				printHeader(wherestring); 
				for (int j=0;j<onepage_detail;j++){
                // Stops at the first absolute record index onepage_detail*page+j that is past the
                // data. With five rows on page 0, j runs 0 to 4 and then breaks.
                if(data.length>(onepage_detail)*page+j){
					pastePageBodyStyleBlock(sheet,body_style,page_rows*page+j+dtl_start_row,0);
					pastePageBodyValueBlock(sheet,body_value,page_rows*page+j+dtl_start_row,0);
					// The target row is page_rows*page+3+j, so page 1 with j 0 writes row 20006.
					printPageBody(onepage_detail*page+j+1,data[onepage_detail*page+j],page_rows*page+dtl_start_row+j*1);
                }else{
                    break;
                }
			    }
				setPageBreak(ps);
			}
		    // User id "u1" gives path+"output"+separator+"u1BL10202.xls". On failure, only the
		    // message is carried into the new Exception, and the finally block still closes the
		    // stream.
		    fileOut = new FileOutputStream(getPath()+"output"+separator+userid+execlfilename);
		    wb.write(fileOut);
		}catch(Exception e) {
		    throw new Exception(e.getMessage());
		}finally{
		    if(fileOut!=null){
		        fileOut.close();
		    }
		}
	}
	
    /**
     * Writes rowValues[0] to [7] into columns 0 to 7 of the sheet row, so rowValues needs eight
     * entries. Any exception, such as a missing row, is printed and swallowed, and the report
     * continues.
     */
    public void printPageBody(int recordNo,String[] rowValues,int rowno) throws IOException{
        try{
        	HSSFRow row=sheet.getRow(rowno);
            HSSFCell cell1=null;

        	cell1=row.getCell((short)0);setBig5CellValue(rowValues[0],cell1);
        	cell1=row.getCell((short)1);setBig5CellValue(rowValues[1],cell1);
        	cell1=row.getCell((short)2);setBig5CellValue(rowValues[2],cell1);
        	cell1=row.getCell((short)3);setBig5CellValue(rowValues[3],cell1);
        	cell1=row.getCell((short)4);setBig5CellValue(rowValues[4],cell1);
        	cell1=row.getCell((short)5);setBig5CellValue(rowValues[5],cell1);
        	cell1=row.getCell((short)6);setBig5CellValue(rowValues[6],cell1);
        	cell1=row.getCell((short)7);setBig5CellValue(rowValues[7],cell1);

        }catch(Exception e){
            System.err.println("bi30101:printPageBody error is "+e);
        }
    }		
}
