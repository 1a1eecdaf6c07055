/*
 * Wraps one image file in a single-page A4 PDF at FilePath + "output/", then deletes the image.
 * The constructor does all the work, choosing landscape when the image is wider than tall.
 */
package com.zenvidex.report;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class bl10101PDFdown  {

	public bl10101PDFdown(String srcImageFile, String datato, String FilePath) throws MalformedURLException, IOException , DocumentException {
		System.out.println("Start PDFdown");
		String newFile = FilePath + "output/"+datato;
		System.out.println("newFile=" + newFile);
		Image jpeg = Image.getInstance(srcImageFile);
		// A square image takes the portrait branch.
		if(jpeg.getWidth() > jpeg.getHeight()){//圖型大小 橫 縱
			Document document = new Document(PageSize.A4.rotate()); 
			jpeg.setAbsolutePosition(0, 0);
			// The image is stretched to the whole page, 840x600 points, without keeping its aspect
			// ratio.
			jpeg.scaleAbsolute(840, 600);
		 	PdfWriter.getInstance(document, new FileOutputStream(newFile));
		 	document.open();
		 	document.add(jpeg);
			document.close();
            //刪除圖檔
			File f = new File(srcImageFile);
			// The source image is deleted only after the document has been closed.
			f.delete();
		}else{ 
			Document document = new Document(PageSize.A4); 
			jpeg.setAbsolutePosition(0, 0);
			jpeg.scaleAbsolute(600, 840);
		 	PdfWriter.getInstance(document, new FileOutputStream(newFile));
		 	document.open();
		 	document.add(jpeg);
			document.close();
            //刪除圖檔
			File f = new File(srcImageFile);
    		f.delete();
		}
		System.out.println("END PDFdown");
	}

}
