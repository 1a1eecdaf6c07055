/*
 * Builds an Excel listing of individual view records from an .xls template. getDataValue queries
 * tbBuildViews with optional exact-match filters and turns each record into eight display strings,
 * translating type and action codes through BASCCODE. outXLS loads the template from path. execOut
 * then captures the template's header and body layout, stamps a print date, fills one template row
 * per record and writes the workbook to path/output. Workbook, sheet and captured layout are
 * instance fields shared across these methods, so setPath must come before outXLS, which is
 * synchronized.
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

/**
 * Document   : bl10204_2
 * Function   : 查詢流覽行為資料
 */


public class bl10204_2  extends Ole2Adapter {

    /**
     * Maximum detail rows per page; the page count in execOut is derived from it.
     */
    private int onepage_detail = 20000;
    private int dtl_start_row = 3;//定義伸縮列位置
    /**
     * Eight columns: sequence, build number, account, view date and time, file type, view action,
     * IP and image file name.
     */
    private int dtl_cols = 8;//定義伸縮欄數
    private String execlfilename = "BL10204_2.xls";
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
    Region region[];

    public bl10204_2() {
        super();
        // 20003 equals onepage_detail (20000) plus the three rows before dtl_start_row, so page n
        // begins at sheet row n*20003.
        page_rows = 20003;
       
    }

    /**
     * Sets path to an empty string, so the template and output paths become relative to the
     * working directory until setPath is called again.
     */
    public void setReset(String srcReportKindID) {
        path = "";
        path = "";
        
    }

    /**
     * Concatenated directly with "template" and "output", so the value must end with a separator;
     * "reports/" gives "reports/template/BL10204_2.xls".
     */
    public void setPath(String srcPath) {
        path = srcPath;
    }

    public String getPath() {
        return path;
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Entries of wherestring are 0 a single day as yyyy/mm/dd, 1 view type, 2 view action and 3
     * account, so at least four entries are needed. Each non-empty entry adds an exact-match
     * condition and each empty one is skipped. Returns one eight-string row per record.
     */
    public String[][] getDataValue(String[] wherestring) throws Exception {
        
        String ls_sql = "";
                
        // Style 120 renders LogOn as yyyy-mm-dd hh:mi:ss. Trimming removes the char(100) padding
        // and the dashes become slashes, giving yyyy/mm/dd hh:mi:ss. BuildNum is upper-cased
        // before it is passed to dbo.f_getBuildNum.
        ls_sql += " SELECT  dbo.f_getBuildNum(UPPER(BuildNum)) BuildNum,Ip,Account,replace(ltrim(rtrim(convert(char(100), LogOn,120))),'-','/') LogOn,Image,ViewType,ViewAction  ";
        ls_sql += " FROM  tbBuildViews";        
        ls_sql += " WHERE 1=1 ";
                
        // Style 111 reduces LogOn to yyyy/mm/dd, so the equality matches every view on that day
        // whatever its time; the value goes through escapeSql first.
        if (!StringUtils.isEmpty(wherestring[0])) ls_sql += " AND replace(convert(char(10), LogOn,111),' ','') = '"+escapeSql(wherestring[0])+"'";
        
        if (!StringUtils.isEmpty(wherestring[1])) ls_sql += " AND ViewType = '"+escapeSql(wherestring[1])+"'";

        if (!StringUtils.isEmpty(wherestring[2])) ls_sql += " AND ViewAction = '"+escapeSql(wherestring[2])+"'";

        if (!StringUtils.isEmpty(wherestring[3])) ls_sql += " AND Account = '"+escapeSql(wherestring[3])+"'";
               
        // Sorting on LogOn, a datetime column, keeps the rows in time order.
        ls_sql += " ORDER BY LogOn,BuildNum";
        
        JDBCConnection conn = JDBCConnectionFactory.getJDBCConnection("ZenvidexConn");
        System.err.println(ls_sql);
        DbRow row2;

        int li_total_row = 0, i=0;
        Enumeration rows1 = null, rows2 = null;

        // The same query runs twice: rows2 only counts records so rds can be allocated, and rows1
        // fills it.
        rows1 = conn.getRows(ls_sql);
        rows2 = conn.getRows(ls_sql);

        conn.closeConnection();

        while (rows2 != null && rows2.hasMoreElements()) {
            rows2.nextElement();
            li_total_row++;
        }
        
        String[][] rds = null;
        rds = new String[li_total_row][dtl_cols];

        for (int m = 0; m < rds.length; m++) {
            for (int n = 0; n < rds[m].length; n++) {
                rds[m][n] = "";
            }
        }
        
        while (rows1 != null && rows1.hasMoreElements()) {
            row2 = (DbRow) rows1.nextElement();
            // Column 0 is a 1-based sequence from the loop counter rather than a database value.
            rds[i][0] = Utils.convertToString(i + 1); //序號
            rds[i][1] = Utils.convertToString(row2.get("BuildNum")); //檔號
            rds[i][2] = Utils.convertToString(row2.get("Account")); //帳號
            rds[i][3] = Utils.convertToString(row2.get("LogOn")); //流覽日期/時間
            
            
            rds[i][4] = Utils.convertToString(row2.get("ViewType")); //檔案類型

            // Overwrites the raw type code with its CODENAME from BASCCODE under KIND IMAGETYPE;
            // column 5 is translated the same way under KIND VIEWACTION, so each record costs two
            // extra lookups.
            rds[i][4] = Utils.convertToString(DBTools.dLookUp("CODENAME", "BASCCODE", "KIND = 'IMAGETYPE' AND CODE = '" +escapeSql(rds[i][4])+"'", "ZenvidexConn"));
            
            rds[i][5] = Utils.convertToString(row2.get("ViewAction")); //流覽作業

            rds[i][5] = Utils.convertToString(DBTools.dLookUp("CODENAME", "BASCCODE", "KIND = 'VIEWACTION' AND CODE = '" +escapeSql(rds[i][5])+"'", "ZenvidexConn"));

            rds[i][6] = Utils.convertToString(row2.get("Ip"));//IP

            rds[i][7] = Utils.convertToString(row2.get("Image"));//影像檔名

            i++;
        }
        return rds;
    }

    private void printHeader(String[] wherestring)  throws Exception {
             
        HSSFRow ro = sheet.getRow(page*page_rows);
        HSSFCell ce = ro.getCell((short)(1));

        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date current = new Date();                
        // The print date is written into column 3 of the page's second row; getRow returns null
        // for an undefined row, so the template must contain that row and cell.
        ro = sheet.getRow(page*page_rows+1);
        ce = ro.getCell((short)(3));
        setBig5CellValue("印表日期："+sdFormat.format(current), ce);
			
    }

    private void printFoot(String pagehtml)  throws Exception {    
    }

    /**
     * Synchronized since execOut fills the workbook, sheet and print setup kept in instance
     * fields; any failure, such as an absent template, is rethrown wrapped in a new Exception.
     */
    public synchronized boolean outXLS(String userid, String[] wherestring) throws Exception {
       
        try {
            separator = System.getProperty("file.separator");

            fs = new POIFSFileSystem(new FileInputStream(getPath() + "template" + separator + execlfilename));
            wb = new HSSFWorkbook(fs);
            sheet = wb.getSheetAt(0);
            ps = sheet.getPrintSetup();
            
            // With automatic breaks off, execOut sets the page breaks itself.
            sheet.setAutobreaks(false);

            execOut(userid,wherestring);
           
            return true;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public void execOut(String userid, String[] wherestring) throws Exception {
        
        FileOutputStream fileOut = null;

        try {
            System.err.println("bi30101.java: before getDataValue.");
            data = getDataValue(wherestring);
            System.err.println("bi30101.java: end getDataValue.");
            // The header rows 0 to 2 over columns 0 to 7, the body block from row 3 and the merged
            // regions are captured before any record is written.
            header_style = copyPageHeaderStyle(sheet, 0, 0, dtl_start_row - 1, dtl_cols - 1);
            header_value = copyPageHeaderValue(sheet, 0, 0, dtl_start_row - 1, dtl_cols - 1);
            body_style = copyPageBodyStyleBlock(sheet, dtl_start_row, 0, 4, dtl_cols); //抓的是"行"
            System.err.println("bi30101.java: end body_style.");

            body_value = copyPageBodyValueBlock(sheet, dtl_start_row, 0, 4, dtl_cols);

            System.err.println("bi30101.java: end body_value.");

            region = copyMergedRegion(sheet);

            System.err.println("bi30101.java: end region.");

            int total_page = 0;
            // Integer division truncates toward zero: 0 records gives (-1/20000)+1 = 1 page, 20000
            // gives 1, 20001 gives 2, so an empty result still gets a header page.
            total_page = ((data.length - 1) / onepage_detail) + 1;
           
            for (int i = 0; i < total_page; i++) {

                
                // Page 0 uses the template's own header and first body row, so the captured layout
                // is pasted only for later pages at offset page_rows * page.
                if (page != 0) {

                    pastePageHeaderStyle(sheet, header_style, page_rows * page, 0);
                    pastePageHeaderValue(sheet, header_value, page_rows * page, 0);
                    pasteMergedRegion(sheet, region, page_rows * page, 0);

                    pastePageBodyStyleBlock(sheet, body_style, page_rows * page + dtl_start_row, 0);
                    pastePageBodyValueBlock(sheet, body_value, page_rows * page + dtl_start_row, 0);
                }

                printHeader(wherestring);

                // Ends at 20000 rows or when data runs out. The record index is
                // onepage_detail*page + j and the sheet row is page_rows*page + 3 + j; for
                // example, data[20000] on page 1 goes to row 20006.
                for (int j = 0; j < onepage_detail && data.length > (onepage_detail * page + j); j++) {
                    // Each detail row first receives the template body style and values, then
                    // printPageBody writes the record's eight strings over them.
                    pastePageBodyStyleBlock(sheet, body_style, page_rows * page + dtl_start_row + j, 0);
                    pastePageBodyValueBlock(sheet, body_value, page_rows * page + dtl_start_row + j, 0);
                    printPageBody(onepage_detail * page + j + 1, data[(onepage_detail * page) + j], (page_rows * page + dtl_start_row) + j * 1);
                   
                }

                setPageBreak(ps);

            }



            // The output file is named by prefixing the user id to the template name; for example,
            // u1 produces output/u1BL10204_2.xls under path. finally closes the stream even if
            // writing fails.
            fileOut = new FileOutputStream(getPath() + "output" + separator + userid + execlfilename);
            wb.write(fileOut);
            
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        } finally {

            if (fileOut != null) {
                fileOut.close();
            }

        }

    }

    /**
     * Writes rowData[0] to rowData[7] into cells 0 to 7 of sheet row rowno. An exception, for
     * instance from a missing row or cell, is only logged, so the remaining rows are still
     * written.
     */
    public void printPageBody(int rowNum, String[] rowData, int rowno) throws IOException {

        try {
            HSSFRow row = sheet.getRow(rowno);
            HSSFCell cellA = null;            
            cellA = row.getCell((short) (0)); //序號
            setBig5CellValue(rowData[0], cellA);
            cellA = row.getCell((short) (1)); //檔號
            setBig5CellValue(rowData[1], cellA);
            cellA = row.getCell((short) (2)); //帳號
            setBig5CellValue(rowData[2], cellA);
            cellA = row.getCell((short) (3)); //流覽日期/時間
            setBig5CellValue(rowData[3], cellA);
            cellA = row.getCell((short) (4)); //檔案類型
            setBig5CellValue(rowData[4], cellA);
            cellA = row.getCell((short) (5)); //流覽作業
            setBig5CellValue(rowData[5], cellA);
            cellA = row.getCell((short) (6)); //IP
            setBig5CellValue(rowData[6], cellA);
            cellA = row.getCell((short) (7)); //影像檔名
            setBig5CellValue(rowData[7], cellA);

        } catch (Exception e) {
                        System.err.println("bi30101:printPageBody error is "+e);
        }
    }
}
