/*
 * Stand-in for the image library's exception (its Java binding needs a native library that does
 * not run here): an image that cannot be read or written.
 */
package magick;

public class MagickException extends Exception {
	public MagickException(String message) {
		super(message);
	}
}
