/*
 * Drives bl10101.getFile against scans drawn into a temporary image store, then inspects the
 * single-page PDF it leaves in the report output folder. Each test writes its scan with ImageIO
 * and calls getFile with an id, the file kind, the file name, the print count and the store root.
 * It then reads the PDF back with iText to check the page size and sample one pixel of the
 * embedded image. The PDF is named after the file's stem, a dash and the print count, as in
 * B0001-3.PDF, so each test deletes that file first and only a fresh one can pass.
 */
package com.zenvidex.report;

import static com.zenvidex.report.ReportDb.PATH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

/** The watermarked print of a scan: found in the store, scaled to A4, stamped, written as a PDF page. */
class Bl10101Test {
	@TempDir
	Path store;

	/** Writes a red scan with a blue band at the store path, in the format its extension names. */
	private void scan(String path, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLUE);
		// The blue band covers only the top tenth, so a sample taken 0.6 of the way down lands in
		// the red area.
		g.fillRect(0, 0, width, height / 10);
		g.dispose();
		File file = store.resolve(path).toFile();
		file.getParentFile().mkdirs();
		// ImageIO picks the writer from the text after the last dot, png or tif here, and write
		// returns false when it has no writer for that format, which fails the test.
		assertTrue(ImageIO.write(image, path.substring(path.lastIndexOf('.') + 1), file));
	}

	private void print(String fileKind, String fileName, String printCount, String pflag) {
		bl10101 print = new bl10101();
		print.setPath(PATH);
		// The id and the kind letter pick the scan's folder, as in 1150001 and B giving
		// imageStore.png/115/1150001B; the last value is the store root the scan was written
		// under.
		print.getFile(new String[] {"1150001", fileKind, fileName, printCount, store.toString()}, "王小明", pflag);
	}

	/** The size of the PDF's one page, and the colour of the image on it at (x, y) of its width and height. */
	private static Object[] page(File pdf, double x, double y) throws Exception {
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(1, reader.getNumberOfPages());
		Rectangle size = reader.getPageSizeWithRotation(1);
		BufferedImage[] image = new BufferedImage[1];
		// Only the image callback does any work: it decodes the bytes of the image drawn on page 1
		// back into a BufferedImage, while the text callbacks stay empty.
		new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
			public void renderImage(ImageRenderInfo info) {
				try {
					image[0] = ImageIO.read(new ByteArrayInputStream(info.getImage().getImageAsBytes()));
				} catch (Exception e) {
					// renderImage declares no checked exceptions, so a decode failure is rethrown
					// unchecked and fails the test.
					throw new IllegalStateException(e);
				}
			}

			public void beginTextBlock() {
			}

			public void renderText(TextRenderInfo info) {
			}

			public void endTextBlock() {
			}
		});
		reader.close();
		// x and y are fractions of the embedded image's size, so the sample point follows the
		// scaled image; for example, 0.9 of a width of 400 reads column 360.
		Color colour = new Color(image[0].getRGB((int) (x * image[0].getWidth()), (int) (y * image[0].getHeight())));
		// Page sizes are in points and rounded, so A4 compares as 595 by 842, or as 842 by 595
		// when the page is rotated to landscape.
		return new Object[] {Math.round(size.getWidth()), Math.round(size.getHeight()), colour};
	}

	@Test
	void landscapeColourScanGivesOneLandscapeA4Page() throws Exception {
		scan("imageStore.png/115/1150001B/B0001.png", 400, 300);
		File pdf = new File(PATH + "output/B0001-3.PDF");
		pdf.delete();
		print("B", "B0001.png", "3", "1");
		// A 400 by 300 scan is wider than it is tall, so the page is expected to be landscape A4,
		// 842 wide, and still red with pflag 1.
		Object[] page = page(pdf, 0.9, 0.6);
		assertEquals(842, page[0]);
		assertEquals(595, page[1]);
		Color colour = (Color) page[2];
		assertTrue(colour.getRed() > 200 && colour.getGreen() < 60 && colour.getBlue() < 60, colour.toString());
		// No file named after the scan may be left in the report folder once the PDF is done.
		assertFalse(new File(PATH + "B0001.png").exists());
	}

	@Test
	void licenceScanPrintedGreyComesFromTheTiffStore() throws Exception {
		scan("imageStore/115/1150001A/A0002.tif", 300, 400);
		File pdf = new File(PATH + "output/A0002-1.PDF");
		pdf.delete();
		// The request names A0002.png, yet the scan is stored as A0002.tif under imageStore; being
		// 300 by 400, it gives a portrait page, and pflag 0 is expected to turn the red into a
		// grey.
		print("A", "A0002.png", "1", "0");
		Object[] page = page(pdf, 0.9, 0.6);
		assertEquals(595, page[0]);
		assertEquals(842, page[1]);
		Color colour = (Color) page[2];
		// Grey means the three channels lie within 4 of each other; the bounds of 40 to 200 rule
		// out black and white.
		assertTrue(Math.abs(colour.getRed() - colour.getGreen()) < 4 && Math.abs(colour.getGreen() - colour.getBlue()) < 4
				&& colour.getRed() > 40 && colour.getRed() < 200, colour.toString());
		assertFalse(new File(PATH + "A0002.png").exists());
	}

	@Test
	void missingScanGivesNoPdf() throws Exception {
		File pdf = new File(PATH + "output/B0404-1.PDF");
		pdf.delete();
		// With no scan in the store, getFile is expected to return without throwing, and to leave
		// neither a PDF nor a file named after the scan.
		print("B", "B0404.png", "1", "1");
		assertFalse(pdf.exists());
		assertFalse(Files.exists(Path.of(PATH, "B0404.png")));
	}

	/** A second request that comes while the first is scaling its scan keeps to its own file, and so does the first. */
	@Test
	void twoPrintsAtOnceEachWriteTheirOwnPdf() throws Exception {
		scan("imageStore.png/115/1150001B/B0011.png", 400, 300);
		scan("imageStore.png/115/1150001C/C0012.png", 400, 300);
		File first = new File(PATH + "output/B0011-1.PDF");
		File second = new File(PATH + "output/C0012-2.PDF");
		first.delete();
		second.delete();
		// Overriding scale starts a complete second print on the same thread, from inside the
		// first print's scale step, and then lets the first print go on; both PDFs are expected
		// afterwards.
		bl10101 print = new bl10101() {
			@Override
			public void scale(String srcImageFile, boolean tone, String fileName) {
				bl10101 other = new bl10101();
				other.setPath(PATH);
				other.getFile(new String[] {"1150001", "C", "C0012.png", "2", store.toString()}, "李四", "1");
				super.scale(srcImageFile, tone, fileName);
			}
		};
		print.setPath(PATH);
		print.getFile(new String[] {"1150001", "B", "B0011.png", "1", store.toString()}, "王小明", "1");
		assertTrue(first.exists());
		assertTrue(second.exists());
	}
}
