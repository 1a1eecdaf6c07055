/*
 * Calls Ole2Adapter's page-copy helpers directly on a small in-memory sheet. Merged regions are
 * lifted off and pasted lower down, row heights and cell styles are copied from the top rows and
 * pasted further down, and restyle sets the font. Each paste is checked by comparing style indexes
 * and heights between a source row and its target row. Finally the workbook is written out and
 * read back, to check that the font survives the .xls format.
 */
package com.zenvidex.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.junit.jupiter.api.Test;

/** The layout helpers that Ole2Adapter offers its report classes beside the ones the reports call. */
class Ole2AdapterTest {
	/**
	 * Styles are compared by their workbook index, which works because every cell starts with a
	 * style of its own.
	 */
	private static short style(HSSFSheet sheet, int row, int col) {
		return sheet.getRow(row).getCell((short) col).getCellStyle().getIndex();
	}

	@Test
	void mergedRegionsHeightsStylesAndFontsCopyToAnotherPage() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		for (int r = 0; r < 4; r++) {
			HSSFRow row = sheet.createRow(r);
			// Heights of 300, 320, 340 and 360 differ from row to row, so a pasted height shows
			// which row it came from.
			row.setHeight((short) (300 + r * 20));
			for (int c = 0; c < 3; c++) row.createCell((short) c).setCellStyle(wb.createCellStyle());
		}
		// a report on its second page of ten rows
		Ole2Adapter report = new Ole2Adapter() {
			{
				page_rows = 10;
				page = 1;
			}
		};

		report.addMergedRegionOne(sheet, 0, 1, 0, 0);
		report.addMergedRegionOne(sheet, 1, 2, 2, 3);
		// Copying also removes the regions from the sheet, as the count of 0 shows. The paste
		// given rows 2 to 3 brings back only one region, moved ten rows down to rows 12 to 13,
		// columns 1 to 2.
		Region[] regions = report.copyMergedRegionRange(sheet);
		assertEquals(2, regions.length);
		assertEquals(0, sheet.getNumMergedRegions());
		report.pasteMergedRegionRange(sheet, regions, 10, 0, 2, 3);
		assertEquals(1, sheet.getNumMergedRegions());
		Region pasted = sheet.getMergedRegionAt(0);
		assertArrayEquals(new int[] {12, 13, 1, 2},
				new int[] {pasted.getRowFrom(), pasted.getRowTo(), pasted.getColumnFrom(), pasted.getColumnTo()});

		// Both row bounds are inclusive, which gives four heights for rows 0 to 3.
		short[] heights = report.copyPageHieght(sheet, 0, 3);
		assertArrayEquals(new short[] {300, 320, 340, 360}, heights);
		HSSFCellStyle[][] styles = report.copyPageHeaderStyle(sheet, 0, 0, 3, 2);
		// Pasting at offset 10 puts row 2's height, 340, and its style onto row 12.
		report.pastePageHeaderStyleRange(sheet, styles, heights, 10, 0);
		assertEquals(340, sheet.getRow(12).getHeight());
		assertEquals(style(sheet, 2, 2), style(sheet, 12, 2));

		// rows 10 to 13 land at 20 to 23, with the heights of the rows one page up from 10 to 13
		report.pastePageHeaderStyleAddRow(sheet, styles, 10, 0, 10);
		assertEquals(360, sheet.getRow(23).getHeight());
		assertEquals(style(sheet, 3, 1), style(sheet, 23, 1));

		HSSFCellStyle[] body = report.copyPageBodyStyle(sheet, 1, 0, 3);
		// The styles copied from row 1 go onto row 13 cell by cell, starting at column 0.
		report.pastePageBodyStyle(sheet, body, 13, 0);
		assertEquals(style(sheet, 1, 0), style(sheet, 13, 0));
		assertEquals(style(sheet, 1, 2), style(sheet, 13, 2));
		// a row copied from a later column pastes from that column on
		report.pastePageBodyStyle(sheet, report.copyPageBodyStyle(sheet, 2, 1, 3), 12, 1);
		assertEquals(style(sheet, 2, 1), style(sheet, 12, 1));
		assertEquals(style(sheet, 2, 2), style(sheet, 12, 2));

		// restyle over 4 rows and 3 columns reaches cell (3, 2); the round trip through bytes
		// checks that the expected font name and its 12-point height are kept in the written file.
		report.restyle(wb, sheet, 4, 3);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		HSSFFont font = read.getFontAt(read.getSheetAt(0).getRow(3).getCell((short) 2).getCellStyle().getFontIndex());
		assertEquals("新細明體", font.getFontName());
		assertEquals(12, font.getFontHeightInPoints());
	}
}
