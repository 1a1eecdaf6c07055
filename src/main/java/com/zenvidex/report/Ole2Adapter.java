/*
 * Copies parts of an HSSF worksheet (cell text, cell styles, row heights and merged regions) from
 * one block of rows to another, so a report layout can be repeated page after page. Each copy
 * method reads a rectangle into an array and creates any missing rows and cells along the way. The
 * matching paste method writes that array back at a new origin. setPageBreak advances the page
 * counters that several paste methods use to find the row whose height they copy, at row -
 * page_rows * page.
 */
package com.zenvidex.report;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class Ole2Adapter {
	/**
	 * Counts page breaks; setPageBreak uses it only as the print fit height.
	 */
	private int page_num = 0;
	/**
	 * Number of page breaks so far; it is increased together with page_num and serves as the
	 * multiplier when a pasted row finds its height source row.
	 */
	protected int page = 0 ;
	/**
	 * Rows per page, used as the distance back to the height source row; this class only reads it.
	 */
	protected int page_rows = 0 ;
	
    /**
     * The numeric overloads store the number unchanged; only the String overload adds type and
     * encoding setup.
     */
    protected void setBig5CellValue(double numericCellValue, HSSFCell cell) {
    	
        cell.setCellValue(numericCellValue);
    }
    protected void setBig5CellValue(int numericCellValue, HSSFCell cell) {
    	
    	cell.setCellValue(numericCellValue);
    }
    /**
     * Setting the type to string and the encoding to UTF-16 before the value stores the text as
     * 16-bit characters, so Chinese text is not reduced to 8-bit.
     */
    protected void setBig5CellValue(String strCellValue, HSSFCell cell) {    	    	
    
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);    	
        cell.setCellValue(strCellValue);
    }

    /**
     * Each call sets the printout to one page wide and page_num pages tall; after the third call,
     * for example, the fit height is 3.
     */
    protected void setPageBreak(HSSFPrintSetup setup)
    {
   		page_num++;      		
   		page++;
   		setup.setFitWidth((short)1);
   		setup.setFitHeight((short)page_num);
   		
    }   
    
    /*
     * 取得所有合併儲存格，不設定Range
     */
    protected Region[] copyMergedRegion(HSSFSheet sheet)
    {
    	
	   // The count is read once, and the array holds the regions in index order.
	   int numm = sheet.getNumMergedRegions();
	   Region[] s = new Region[numm];
	   
	   for (int j = 0; j < numm; j++)
	   {
	       s[j] = sheet.getMergedRegionAt(j);
	   }	   
    	return s;
    }
    /*
     * 取得所有合併儲存格，並從工作表移除
     */
    protected Region[] copyMergedRegionRange(HSSFSheet sheet)
    {
    	
	   // The count is taken before any removal, so the loop runs once per original region and
	   // leaves the sheet with no merged regions.
	   int numm = sheet.getNumMergedRegions();
	   Region[] s = new Region[numm];
	   for (int j = 0; j < numm; j++)
	   {
		   
		   System.err.println("j=" + j);
		   // removing shifts the remaining regions down, so always take the first one
	       s[j] = sheet.getMergedRegionAt(0);
	       
	       sheet.removeMergedRegion(0);	       
	   }	   
    	return s;
    }
    
    /**
     * Adds each region again, shifted by pos_row rows and pos_col columns; a region on rows 0-1
     * and columns 2-3 pasted at (40, 0) becomes rows 40-41, columns 2-3.
     */
    protected void pasteMergedRegion(HSSFSheet sheet, Region[] s, int pos_row, int pos_col)
    {
        int length = s.length;
        Region r;
    	            
        for (int j = 0; j < length; j++)
        {
       	    
       	    r = new Region();
      	    // Column sums are cast to short, as Region holds its columns; rows stay int.
      	    r.setColumnFrom((short)(pos_col + s[j].getColumnFrom()));
       	 	r.setColumnTo((short)(pos_col + s[j].getColumnTo()));
       	 	r.setRowFrom(pos_row + s[j].getRowFrom());
       	 	r.setRowTo(pos_row + s[j].getRowTo());
            sheet.addMergedRegion(r);
            
        }

    }    
    
    /*
     * 只貼上起始列或結束列落在指定範圍內的合併儲存格
     */    
    protected void pasteMergedRegionRange(HSSFSheet sheet, Region[] s, int pos_row, int pos_col, int pos_block_from, int pos_block_to)
    {
        int length = s.length;
        Region r;
    	            
        for (int j = 0; j < length; j++)
        {
       	    
       	    r = new Region();
      	    r.setColumnFrom((short)(pos_col + s[j].getColumnFrom()));
       	 	r.setColumnTo((short)(pos_col + s[j].getColumnTo()));
       	 	r.setRowFrom(pos_row + s[j].getRowFrom());
       	 	r.setRowTo(pos_row + s[j].getRowTo());
       	 	// The test uses the unshifted source rows and is inclusive at both ends. With a block
       	 	// of 3..5, a region on rows 1..4 is pasted because it ends inside the block, while a
       	 	// region on rows 1..7 is skipped because neither end falls inside.
       	 	if ( (s[j].getRowFrom() >= pos_block_from && s[j].getRowFrom() <= pos_block_to) ||
       	 		 (s[j].getRowTo() >= pos_block_from && s[j].getRowTo() <= pos_block_to)		)	 	
       	 	{
	            sheet.addMergedRegion(r);
       	 	}
        }

    }     
    /**
     * Both end bounds are inclusive, so rows 2..4 and columns 0..5 give a 3x6 array; reading also
     * creates any missing rows and cells in the sheet.
     */
    protected String[][] copyPageHeaderValue(HSSFSheet sheet, int pos_start_row, int pos_start_col, int pos_end_row, int pos_end_col)
    {
    	int row, col;
    	int p = 0, q = 0;//To be store row cell
		String[][] s = new String[pos_end_row - pos_start_row + 1][pos_end_col - pos_start_col + 1];
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row <= pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
					    		

				for (col = pos_start_col; col <= pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			// p and q are the array indexes and run alongside row and col; q is reset
		    			// after each row.
		    			s[p][q] = c0.getStringCellValue();		    	
		    			q++;	    	    			    	    			    					    			
		    	}
	    	    p++;
	    	    q = 0;
	  		}

    	return s;
    }     

    /**
     * The end bounds are exclusive and come from the array size; every row is taken to be as wide
     * as s[0], so an empty outer array fails on s[0].
     */
    protected void pastePageHeaderValue(HSSFSheet sheet, String [][] s, int pos_start_row, int pos_start_col)
    {
    	int pos_end_row = pos_start_row + s.length;
    	int pos_end_col = pos_start_col + s[0].length; 	
    	int row, col;
    	int p = 0, q = 0;
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row < pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
					    		

				for (col = pos_start_col; col < pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			// Text goes through the String overload, so every pasted cell becomes a
		    			// UTF-16 string cell.
		    			setBig5CellValue(s[p][q], c0);		    	
		    			q++;	    	    			    	    			    					    			
		    	}
	    	    p++; 
	    	    q = 0;
	  		}
	    	
    }    
    
    /**
     * Same walk as copyPageHeaderValue with inclusive bounds, but it keeps each cell's style
     * object instead of its text.
     */
    protected HSSFCellStyle[][] copyPageHeaderStyle(HSSFSheet sheet, int pos_start_row, int pos_start_col, int pos_end_row, int pos_end_col)
    {
    	int row, col;
    	int p = 0, q = 0;//To be store row cell
    	HSSFCellStyle[][] s = new HSSFCellStyle[pos_end_row - pos_start_row + 1][pos_end_col - pos_start_col + 1];
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row <= pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
					    		

				for (col = pos_start_col; col <= pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			s[p][q] = c0.getCellStyle();		    	
		    			q++;	    	    			    	    			    					    			
		    	}
	    	    p++; 
	    	    q = 0;
	  		}

    	return s;
    }     
    
    protected void pastePageHeaderStyle(HSSFSheet sheet, HSSFCellStyle[][] s, int pos_start_row, int pos_start_col)
    {
    	int pos_end_row = pos_start_row + s.length;
    	int pos_end_col = pos_start_col + s[0].length; 	
    	int row, col;
    	int p = 0, q = 0;//To be store row cell
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row < pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
				// The height is taken from the same row one or more pages earlier; with page_rows
				// 40 and page 2, row 85 gets the height of row 5. That source row must already
				// exist, or getHeight is called on null.
				r0.setHeight(sheet.getRow(row - page_rows * page).getHeight());	    		

				for (col = pos_start_col; col < pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			c0.setCellStyle(s[p][q]);		    	
		    			q++;	    	    			    	    			    					    			
		    	}
	    	    p++; 
	    	    q = 0;
	  		}
	    	
    }    
    
    /**
     * Inclusive bounds, so rows 3..5 give three heights; missing rows are created and report their
     * default height.
     */
    protected short[] copyPageHieght(HSSFSheet sheet, int pos_start_row,  int pos_end_row)
    {
    	short[] s = new short[pos_end_row - pos_start_row + 1];
    	int row , p = 0;
    	HSSFRow r0 = null;    	
    	 	
    	for(row = pos_start_row; row <= pos_end_row; row++)
    	{
   			if (sheet.getRow(row) == null)
				r0 = sheet.createRow(row);
			else
				r0 = sheet.getRow(row);

    		s[p] = r0.getHeight();    		    		    		
    		p++;
    	}    	
    	return s;
    }
    
    /**
     * Row heights come from h instead of an earlier page, so h needs at least s.length entries.
     * Here q indexes the style row, delta the column, and p the height.
     */
    protected void pastePageHeaderStyleRange(HSSFSheet sheet, HSSFCellStyle[][] s, short []h, int pos_start_row, int pos_start_col)
    {
    	int pos_end_row = pos_start_row + s.length;
    	int pos_end_col = pos_start_col + s[0].length; 	
    	int row, col;
    	int p = 0, q = 0, delta = 0;//To be store row cell
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row < pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
				 		
		   		r0.setHeight(h[p]);
		   		p++;
				for (col = pos_start_col; col < pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			c0.setCellStyle(s[q][delta]);		    	
		    			delta++;	    	    			    	    			    					    			
		    	}
	    	    q++; 
	    	    delta = 0;
	  		}
	    	
    }     

    /**
     * Cells are written at pos + row, but the height is still read from row - page_rows * page,
     * without pos.
     */
    protected void pastePageHeaderStyleAddRow(HSSFSheet sheet, HSSFCellStyle[][] s, int pos_start_row, int pos_start_col, int pos)
    {
    	int pos_end_row = pos_start_row + s.length;
    	int pos_end_col = pos_start_col + s[0].length; 	
    	int row, col;
    	int p = 0, q = 0;//To be store row cell
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row < pos_end_row; row++)
	    	{
	   			if (sheet.getRow(pos+row) == null)
					r0 = sheet.createRow(pos+row);
				else
					r0 = sheet.getRow(pos+row);
				r0.setHeight(sheet.getRow(row - page_rows * page).getHeight());	    		

				for (col = pos_start_col; col < pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			c0.setCellStyle(s[p][q]);		    	
		    			q++;	    	    			    	    			    					    			
		    	}
	    	    p++; 
	    	    q = 0;
	  		}
	    	
    }    
    /**
     * Unlike the header copies, the end row is exclusive and the width is a column count; start 5,
     * end 8 and 3 columns give a 3x3 array.
     */
    protected HSSFCellStyle[][] copyPageBodyStyleBlock(HSSFSheet sheet, int pos_start_row, int pos_start_col, int pos_end_row, int column_number)
    {
    	int pos_end_c = pos_start_col + column_number;    	
    	
    	int row, col;
    	HSSFCellStyle[][] s = new HSSFCellStyle[pos_end_row - pos_start_row][column_number];
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row < pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
					    		

				for (col = pos_start_col; col < pos_end_c; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			// Indexing by offset from the start replaces the separate p and q counters
		    			// of the header methods.
		    			s[row-pos_start_row][col-pos_start_col] = c0.getCellStyle();		    	
		    				    	    			    	    			    					    			
		    	}
	    	    		    	    
	  		}

    	return s;
    }  
    
    protected void pastePageBodyStyleBlock(HSSFSheet sheet, HSSFCellStyle[][] s, int pos_start_row, int pos_start_col)
    {
    	int pos_end_row = pos_start_row + s.length;
    	int pos_end_col = pos_start_col + s[0].length; 	
    	int row, col;
    	int p = 0, q = 0;//To be store row cell
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row < pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
				// Same height lookup as pastePageHeaderStyle, so the row one or more pages back
				// must exist.
				r0.setHeight(sheet.getRow(row - page_rows * page).getHeight());	    		

				for (col = pos_start_col; col < pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			c0.setCellStyle(s[p][q]);		    	
		    			q++;	    	    			    	    			    					    			
		    	}
	    	    p++; 
	    	    q = 0;
	  		}
	    	
    }   
    
    /**
     * Same bounds as copyPageBodyStyleBlock (end row exclusive, column_number wide), but it reads
     * cell text.
     */
    protected String [][] copyPageBodyValueBlock(HSSFSheet sheet, int pos_start_row, int pos_start_col, int pos_end_row, int column_number)
    {
    	String [][] values = new String[pos_end_row - pos_start_row][column_number];
    	int pos_end_c = pos_start_col + column_number;    	
    	
    	int row, col;
    	
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row < pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
					    		

				for (col = pos_start_col; col < pos_end_c; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			values[row-pos_start_row][col-pos_start_col] = c0.getStringCellValue();		    	
		    				    	    			    	    			    					    			
		    	}
	    	    		    	    
	  		}
	    	
    	return values;
    }

    /**
     * Counterpart of copyPageBodyValueBlock; each value is written as a UTF-16 string cell at the
     * given origin.
     */
    protected void pastePageBodyValueBlock(HSSFSheet sheet, String[][] values, int pos_start_row, int pos_start_col)
    {
    	int pos_end_row = pos_start_row + values.length;
    	int pos_end_col = pos_start_col + values[0].length; 	
    	int row, col;
    	int p = 0, q = 0;//To be store row cell
    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	for (row = pos_start_row; row < pos_end_row; row++)
	    	{
	   			if (sheet.getRow(row) == null)
					r0 = sheet.createRow(row);
				else
					r0 = sheet.getRow(row);
					    		

				for (col = pos_start_col; col < pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			setBig5CellValue(values[p][q], c0);		    	
		    			q++;	    	    			    	    			    					    			
		    	}
	    	    p++; 
	    	    q = 0;
	  		}
	    	
    }
    
    /**
     * Reads one row only, from pos_start_col up to but not including pos_end_col.
     */
    protected HSSFCellStyle[] copyPageBodyStyle(HSSFSheet sheet, int pos_start_row, int pos_start_col, int pos_end_col)
    {
    	int col;
    	// s[0] holds the style of pos_start_col, as pastePageBodyStyle reads it.
    	HSSFCellStyle[] s = new HSSFCellStyle[pos_end_col - pos_start_col];
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	  		   			
	    	r0 = sheet.getRow(pos_start_row);
	    	if (r0 == null)
	    			r0 = sheet.createRow(pos_start_row);
			for (col = pos_start_col; col < pos_end_col; col++)
			{
					c0 = r0.getCell((short)col);
		   			if (c0 == null)
		   				c0 = r0.createCell((short)col);
		   			    		
		    		s[col - pos_start_col] = c0.getCellStyle();   	    	    			    	    			    					    			
		   	}
	   		    	     				

    	return s;
    }          

    protected void pastePageBodyStyle(HSSFSheet sheet, HSSFCellStyle[] s, int pos_start_row, int pos_start_col)
    {
    	int pos_end_col = pos_start_col + s.length; 	
	    	int col;
	    	int p = 0;
	    	
	    	HSSFRow r0 = null;
	    	HSSFCell c0 = null;
	    	
	    	
	   			if (sheet.getRow(pos_start_row) == null)
					r0 = sheet.createRow(pos_start_row);
				else
					r0 = sheet.getRow(pos_start_row);
	   			System.out.println(pos_start_row - page_rows * page +"  "+pos_start_row+"  "+page_rows+"   "+page);
	   			// The target row copies its height from the row page_rows * page above it, just as
	   			// the block paste methods do.
	   			r0.setHeight(sheet.getRow(pos_start_row - page_rows * page).getHeight());	    		

				for (col = pos_start_col; col < pos_end_col; col++)
				{
		    			if (r0.getCell((short)col) == null)
							c0 = r0.createCell((short)col);
		    			else
		    				c0 = r0.getCell((short)col);
		    			c0.setCellStyle(s[p]);		    	
		    			p++;	    	    			    	    			    					    			
		    	}

  	    
    	
    }   
    
    /**
     * Every row 0..row_number-1 and every cell 0..column_number-1 must already exist, or getRow or
     * getCell returns null and the loop throws.
     */
    protected void restyle(HSSFWorkbook wb,HSSFSheet sheet,int row_number, int column_number)
    {
    	// A new 12-point font is added to the workbook on each call.
    	HSSFFont font = wb.createFont();
    	font.setFontHeightInPoints((short)12);
		font.setFontName("新細明體");
		  	
    	HSSFRow  row = null;
    	HSSFCell cell = null;
    	HSSFCellStyle style = null;


    	for (int i = 0; i < row_number; i++)
    	{
    		row = sheet.getRow(i);
    		for (int j = 0; j < column_number; j++)
    		{
    			cell = row.getCell((short)j);
    			style = cell.getCellStyle();
    			// setFont changes the style object itself, so every other cell that shares this
    			// style also gets the font.
    			style.setFont(font);
    			cell.setCellStyle(style);
		    }
    	}
    } 
    
    /*
     *用來增加合併儲存格，能給定開始、結束行列參數
     */        
    protected void addMergedRegionOne(HSSFSheet sheet, int pos_start_col, int pos_end_col, int pos_start_row, int pos_end_row)
    {
        // Columns come before rows in the parameter list, and all four bounds are inclusive, as
        // Region uses them.
        Region r = new Region();        
        r.setColumnFrom((short)pos_start_col);
        r.setColumnTo((short)pos_end_col);        
        r.setRowFrom(pos_start_row);
        r.setRowTo(pos_end_row);
        sheet.addMergedRegion(r);   	

    }     
    
}
