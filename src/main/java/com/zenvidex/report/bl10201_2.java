/*
 * Builds an Excel report of build-number log entries, optionally filtered by a log-on date and a
 * build number. It uses the template BL10201_2.xls, which has a five-column detail row. Matching
 * rows are loaded into a string grid and written into copies of the template's body row, then the
 * workbook is saved per user. Pages of page_rows rows are laid out from the page index inherited
 * from Ole2Adapter. outXLS must run first, because it sets the workbook, sheet and print-setup
 * fields that execOut, printHeader and printPageBody use.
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

public class bl10201_2 extends Ole2Adapter{
	
    //====EXECL文件样本要求====: 
    //1.标题在0行   数据开始行index也可以从其它行开始填充excl。
    //2.分页符的位置需要准确定位在多少行
    
    private int onepage_detail=20000;  //一页打印几行
    /**
     * Header rows are 0 to 2, and details begin at row index 3.
     */
    private int dtl_start_row=3; //title占用的行数，数据开始行index
    /**
     * This sets the width of each data row and the header block columns 0 to 4.
     */
    private int dtl_cols=5;  //数据列数
    /**
     * The template under "template" and the output file under "output" both take this name, with
     * the output prefixed by the user id.
     */
    private String execlfilename="BL10201_2.xls";
	
    private String separator;
    private String path;
    
    public POIFSFileSystem fs;
    public HSSFWorkbook wb;
    public HSSFSheet sheet;
    public HSSFPrintSetup ps;
    /**
     * These are copied once from the first page and pasted at each later page's offset.
     */
    HSSFCellStyle[][] header_style; //定义页面单元格风格
    HSSFCellStyle[][] body_style; //定义页面单元格风格
    String[][] data;  //定义数据内容
    String[][] header_value;
    String[][] body_value;
    /**
     * These are the template's merged ranges, replayed at each new page offset.
     */
    Region[]  region; 
    
    
    /**
     * 20003 rows per page is the 3 header rows plus 20000 detail rows.
     */
    public bl10201_2(){
    	super();
    	this.page_rows=20003;
    }   
    
    public void setReset(String xx)
    {
    	// Clears the root path, so setPath is needed before the next outXLS.
    	path="";
    	path="";
    }
    
    //设置文件模板根路径
    public void setPath(String path)
    {
    	// Paths are built by plain concatenation, so the root must end with a separator.
    	this.path=path;
    }
    
    //取得文件模板根路径
    public String getPath()
    {
    	return this.path;
    }
    
    //取数据	
    //wherestring[0] tb_CountOn
    //wherestring[1] cmb_BuildNum

    public String[][] getDataValue(String[] wherestring) throws Exception
    {
       // Both filters are optional, and all-empty input returns every row ordered by Account.
       // Quotes are doubled to keep input inside the literals.
       String   ls_sql   ="";          
       
       ls_sql=ls_sql+" SELECT  dbo.f_getBuildNum(UPPER(BuildNum)) BuildNum,Ip,Account,replace(convert(char(10), LogOn,111),' ','') LogOn  ";
       ls_sql=ls_sql+" FROM  tbBuildNums";  
       ls_sql=ls_sql+" WHERE  1 = 1";
	   if( !StringUtils.isEmpty(wherestring[0]) )
	   {
	     // This is an exact match on the yyyy/mm/dd text produced by style 111, so the value must
	     // look like "2023/01/05".
	     ls_sql=ls_sql+" AND replace(convert(char(10), LogOn,111),' ','') = '"+wherestring[0].replace("'", "''")+"'";
	   }
	   if( !StringUtils.isEmpty(wherestring[1]) )
	   {
	     // The stored build number is uppercased before comparison, and the caller's value is
	     // compared as given.
	     ls_sql=ls_sql+" AND UPPER(BuildNum) = '"+wherestring[1].replace("'", "''")+"'";
	   }
	   ls_sql=ls_sql+" ORDER BY Account";
       
       JDBCConnection conn = JDBCConnectionFactory.getJDBCConnection("ZenvidexConn");
       System.err.println(ls_sql);
       int li_total_row=0;	               
       Enumeration rows1=null;
       Enumeration rows2=null;
       int i=0;
       //取得resultSet
       rows1 = conn.getRows(ls_sql);     
       rows2 = conn.getRows(ls_sql); 
       conn.closeConnection();         
       
       while ( rows2 != null && rows2.hasMoreElements() ){
         rows2.nextElement();		 
         li_total_row++;
       }
       
       String [][] rds=null;		
       // Column order differs from the SELECT: 0 is the 1-based number, 1 is LogOn, 2 is BuildNum,
       // 3 is Account, 4 is Ip. All cells start as "".
       rds=new String[li_total_row][dtl_cols]; //number:0,日期:1,BuildNum:2,account:3,ip:4
       
       for (int m=0; m < rds.length; m++)
       {  
         for (int n=0;n < rds[m].length; n++)
         {
			 rds[m][n]="";
         }	
       }
       
       while (rows1 != null && rows1.hasMoreElements()) {
          DbRow row2 = (DbRow) rows1.nextElement();
          rds[i][0]=Utils.convertToString(i+1);
          rds[i][1]=Utils.convertToString(row2.get("LogOn"));
          rds[i][2]=Utils.convertToString(row2.get("BuildNum"));
          rds[i][3]=Utils.convertToString(row2.get("Account"));
          rds[i][4]=Utils.convertToString(row2.get("Ip"));
        
          i++;
       }
       return rds;  		
    }

    //输出标题行.  
    private void printHeader(String[] wherestring) throws Exception
    {  
        // Template rows page*page_rows and the one after must exist, because POI returns null for
        // rows it does not hold.
        HSSFRow pageRow = sheet.getRow(page*page_rows);
        HSSFCell pageCell = pageRow.getCell((short) 1);

        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date current = new Date();
    
        pageRow = sheet.getRow(page*page_rows+1);
        pageCell = pageRow.getCell((short) 2);  
        // The print date goes into column 2 of the current page's second header row.
        this.setBig5CellValue("印表日期：" + sdFormat.format(current),pageCell);
    }

    /**
     * 输出页脚（如果存在页脚）.
     */
    private void printFoot(String  printpage) throws Exception
    { 
    	//页脚内容
    }
    

    //一页打印多行info数据
    public synchronized boolean outXLS(String userid,String[] wherestring)  throws Exception  
    {
      // Synchronized because the workbook, sheet and data are instance fields used across the
      // whole run.
      try{
		separator=System.getProperty("file.separator");

		// 读入打印模板
		fs = new POIFSFileSystem(new FileInputStream(getPath()+ "template"+ separator + execlfilename));
		wb = new HSSFWorkbook(fs);

		// 1 生成新页
		sheet = this.wb.getSheetAt(0);
		ps = this.sheet.getPrintSetup();
		// Disables automatic breaks so only setPageBreak decides where pages split.
		sheet.setAutobreaks(false);
        execOut(userid,wherestring); //2生成xls页
        return true;
       }catch (Exception e) {
   		     throw new Exception(e);
	      }
   	
    }

    // 输出xls文件。传入参数：用户id，查询条件
    public void execOut(String userid,String[] wherestring) throws Exception
    {
    	FileOutputStream fileOut = null;
    	
    	try {
            System.err.println("bi30101.java: before getDataValue.");
        	data = this.getDataValue(wherestring); //取内容
            System.err.println("bi30101.java: end getDataValue.");

        	//copy 页面单元格风格
        	header_style= this.copyPageHeaderStyle(this.sheet,0,0,this.dtl_start_row-1,this.dtl_cols-1);
        	// Captures header rows 0 to 2, columns 0 to 4, before data fills the sheet.
        	header_value= this.copyPageHeaderValue(this.sheet,0,0,this.dtl_start_row-1,this.dtl_cols-1);
        	body_style= this.copyPageBodyStyleBlock(this.sheet,this.dtl_start_row,0,4,this.dtl_cols); 
            body_value= this.copyPageBodyValueBlock(this.sheet,this.dtl_start_row,0,4,this.dtl_cols);  

            //定义合并单元格 array
            region= this.copyMergedRegion(this.sheet);
            int total_page=0;    
            // For 20001 rows: 20000/20000 = 1, plus 1 = 2 pages. With 0 rows, -1/20000 is 0,
            // giving one empty page.
            total_page=((data.length-1)/this.onepage_detail)+1;  

            for(int i=0;i<total_page;i++)
            {
                if (this.page != 0 )
                {   //表头复制到下页
                    // Later pages start at page_rows*page. Page 2 begins at row 40006 and its
                    // details at 40009.
                    this.pastePageHeaderStyle(this.sheet,header_style,this.page_rows*this.page,0);
                    this.pastePageHeaderValue(this.sheet,header_value,this.page_rows*this.page,0);
                    //本页合并单元格复制为下页风格
                    this.pasteMergedRegion(this.sheet,this.region,this.page_rows*this.page,0); //0列不用++
                    //本页内容风格复制为下页风格
                    this.pastePageBodyStyleBlock(this.sheet,body_style,this.page_rows*this.page+this.dtl_start_row,0);
                    this.pastePageBodyValueBlock(this.sheet,body_value,this.page_rows*this.page+this.dtl_start_row,0);
                }

                printHeader(wherestring); // 输出页头
         	
                for(int j=0;j<this.onepage_detail;j++){
                      // Ends the page when the global index onepage_detail*page+j reaches
                      // data.length.
                      if(this.data.length<= this.onepage_detail*this.page+j){ //读取数组越界退出管制。    
                        break;
                      }
                      else
                      {
                         // Each detail row is restyled from the template body, then filled by
                         // printPageBody.
                         this.pastePageBodyStyleBlock(this.sheet,body_style,this.page_rows*this.page+j+this.dtl_start_row,0);
                         this.pastePageBodyValueBlock(this.sheet,body_value,this.page_rows*this.page+j+this.dtl_start_row,0);
                         this.printPageBody( this.onepage_detail*this.page+j+1, this.data[this.onepage_detail*this.page+j], this.page_rows*this.page+this.dtl_start_row+j*1); // 输出明细
                      }
	             }
                this.setPageBreak(this.ps);
            
           }         
           // For user "u1" the file is path + "output" + separator + "u1BL10201_2.xls".
           String fname2 = this.getPath() + "output"+ separator+userid+execlfilename;
    	   fileOut = new FileOutputStream(fname2); //产生xls
    	   this.wb.write(fileOut);
    	}
    	catch (Exception e) {
	         throw new Exception(e.getMessage());
      }	
    	finally{
    		// Closing happens in finally, so the stream is released even when writing throws.
    		if (fileOut != null) {
    			fileOut.close();
    		}
    	}
    }
    
    /**
     * 输出页体（明细）
     *
     * @param j             序号
     * @param data1         内容数据
     * @param rowno         输出行号
    */
    public void printPageBody(int j, String[] data1, int rowno) throws IOException
    {
      // Errors, such as a missing row or cell, are logged, and the other rows continue.
      try{
         HSSFRow row = this.sheet.getRow(rowno);
         HSSFCell cell1 = null;
         cell1 = row.getCell((short) 0);
         this.setBig5CellValue(data1[0],cell1); 
         cell1 = row.getCell((short) 1);
         this.setBig5CellValue(data1[1],cell1);
         cell1 = row.getCell((short) 2);
         this.setBig5CellValue(data1[2],cell1); 
         cell1 = row.getCell((short) 3);
         this.setBig5CellValue(data1[3],cell1);
         cell1 = row.getCell((short) 4);
         this.setBig5CellValue(data1[4],cell1); 
      }
      catch (Exception e) {
 	     System.err.println("bi30101:printPageBody error is "+ e);	
      }
    }

        
}
