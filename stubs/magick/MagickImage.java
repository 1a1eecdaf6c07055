/*
 * Stand-in for the image library's image, done with javax.imageio and java.awt: reads PNG, TIFF,
 * JPEG, GIF and BMP, scales, and writes in the format that the file name's extension names.
 */
package magick;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MagickImage {
	private final BufferedImage image;
	private String fileName;

	public MagickImage(ImageInfo info) throws MagickException {
		try {
			image = ImageIO.read(new File(info.fileName));
		} catch (IOException e) {
			throw new MagickException("cannot read " + info.fileName + ": " + e.getMessage());
		}
		if (image == null) throw new MagickException("no image in " + info.fileName);
	}

	private MagickImage(BufferedImage image) {
		this.image = image;
	}

	public Dimension getDimension() {
		return new Dimension(image.getWidth(), image.getHeight());
	}

	public MagickImage scaleImage(int width, int height) {
		BufferedImage scaled = new BufferedImage(width, height,
				image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return new MagickImage(scaled);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Writes the image to the file name set on it; info is not read. */
	public void writeImage(ImageInfo info) throws MagickException {
		String format = fileName.substring(fileName.lastIndexOf('.') + 1);
		try {
			if (!ImageIO.write(image, format, new File(fileName))) {
				throw new MagickException("no writer for " + format);
			}
		} catch (IOException e) {
			throw new MagickException("cannot write " + fileName + ": " + e.getMessage());
		}
	}
}
