/*
 * Stand-in for the image library's image description: the file an image is read from.
 */
package magick;

public class ImageInfo {
	final String fileName;

	public ImageInfo(String fileName) {
		this.fileName = fileName;
	}
}
