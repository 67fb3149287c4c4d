/*
 * Fades each pixel toward white while keeping its alpha.
 */
package exc.gx;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.RGBImageFilter;

class GXFadeFilter extends RGBImageFilter
{
	private static final double percent = 0.6;
	private static final Color fadeto_ = Color.white;
	private static final int tor_ = fadeto_.getRed();
	private static final int tog_ = fadeto_.getGreen();
	private static final int tob_ = fadeto_.getBlue();
	private static final DirectColorModel cm_ = (DirectColorModel)ColorModel.getRGBdefault();

	public int filterRGB(int x, int y, int rgb)
	{
		int a = cm_.getAlpha(rgb);
		int from_r = cm_.getRed(rgb);
		int from_g = cm_.getGreen(rgb);
		int from_b = cm_.getBlue(rgb);
		int r;
		// Each channel keeps 40% of its distance from white, truncated: red 0 becomes 255 - 102 =
		// 153, and red 100 becomes 255 - 62 = 193.
		if(from_r > tor_)
			r = tor_ + (int) ((from_r - tor_) * (0.4));
		else
			r = tor_ - (int) ((tor_ - from_r) * (0.4));
		int g;
		if(from_g > tor_)
			g = tog_ + (int) ((from_g - tog_) * (0.4));
		else
			g = tog_ - (int) ((tog_ - from_g) * (0.4));
		int b;
		if(from_b > tob_)
			b = tob_ + (int) ((from_b - tob_) * (0.4));
		else
			b = tob_ - (int) ((tob_ - from_b) * (0.4));
			// Repacks the pixel in default ARGB order, with alpha in the top byte and blue in the
			// low byte.
			a <<= 24; r <<= 16; g <<= 8;  a |= r; a |= g; a |= b;
		return a;
	}
}
