package co.com.calneLor;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into CPCL graphics data.
 */
public class ParseBitmap {

	private Bitmap bitmap;

	public ParseBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The EG command that prints the bitmap at x,y: "EG bytesPerRow rows x y hexData" and CRLF.
	 * A dark pixel is a 1 bit, most significant bit first; each row is padded to whole bytes.
	 */
	public String ExtractGraphicsDataForCPCL(int x, int y) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int bytesPerRow = (width + 7) / 8;
		StringBuilder hex = new StringBuilder();
		for (int row = 0; row < height; row++) {
			for (int b = 0; b < bytesPerRow; b++) {
				int value = 0;
				for (int bit = 0; bit < 8; bit++) {
					int col = b * 8 + bit;
					if (col < width && isDark(bitmap.getPixel(col, row))) {
						value |= 0x80 >> bit;
					}
				}
				hex.append(String.format("%02X", value));
			}
		}
		return "EG " + bytesPerRow + " " + height + " " + x + " " + y + " " + hex + "\r\n";
	}

	private static boolean isDark(int pixel) {
		int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
		return luminance < 128;
	}
}
