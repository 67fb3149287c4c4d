package exc.gx;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Fills a rectangle with a linear gradient between two colours.
 * The angle is in degrees, counter-clockwise with 0 pointing right: the gradient runs
 * from the first colour to the second in that direction (270 = top to bottom, 90 = bottom to top).
 */
public class LinearGradientPainter
{
	private Color from_;
	private Color to_;

	public LinearGradientPainter(Color from, Color to)
	{
		from_ = from;
		to_ = to;
	}

	public void paint(Graphics g, int x, int y, int cx, int cy, int angle)
	{
		if (cx <= 0 || cy <= 0)
			return;
		// Normalises into 0-359; for example, -90 becomes 270.
		int a = ((angle % 360) + 360) % 360;
		// Only 90 and 270 run vertically; every other angle fills in columns, with 180 running
		// right to left.
		boolean vertical = a == 90 || a == 270;
		boolean reverse = a == 90 || a == 180;
		int steps = vertical ? cy : cx;
		for (int i = 0; i < steps; i++)
			{
			int k = reverse ? steps - 1 - i : i;
			g.setColor(mix(k, steps));
			if (vertical)
				g.drawLine(x, y + i, x + cx - 1, y + i);
			else
				g.drawLine(x + i, y, x + i, y + cy - 1);
			}
	}

	private Color mix(int k, int steps)
	{
		if (steps <= 1)
			return from_;
		// Integer interpolation: k = steps-1 gives exactly to_. Example: 5 steps, k 2, red from 0
		// to 255 gives 127.
		int r = from_.getRed() + (to_.getRed() - from_.getRed()) * k / (steps - 1);
		int gr = from_.getGreen() + (to_.getGreen() - from_.getGreen()) * k / (steps - 1);
		int b = from_.getBlue() + (to_.getBlue() - from_.getBlue()) * k / (steps - 1);
		return new Color(r, gr, b);
	}
}
