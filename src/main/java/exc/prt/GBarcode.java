package exc.prt;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Barcode printer utility class.
 *
 * @see exc.prt.GAttr
 * @see exc.prt.GPrint
 */

public class GBarcode
{


//
//  3 of 9 Bar Code Layout
//
//  1 2 3 4 5 6 7 8 9   - bit number
//  0 1 2 3 4 5 6 7 8   - bit mask
//  0 0 0 0 1 1 0 0 0   - thin (0) / wide (1) bar
//


//
//  convert ascii character to bar code
//

  static private final int[] bit39 =
  {
    //------------------------------- convert to Bar Code
    0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070,
    0x025, 0x124, 0x064, 0x109, 0x049, 0x148, 0x019, 0x118, 0x058,
    0x00d, 0x10c, 0x04c, 0x01c, 0x103, 0x043, 0x142, 0x013, 0x112, 0x052,
    0x007, 0x106, 0x046, 0x016, 0x181, 0x0c1, 0x1c0, 0x091, 0x190, 0x0d0,
    0x085, 0x184, 0x0c4, 0x094, 0x0a8, 0x0a2, 0x08a, 0x02a,
  };


  /**
   * Index i here pairs with bit39[i], so the two tables must keep the same length and order.
   */
  static private final char[] ascii39 =
  {
    //----------------------------- convert from ASCII
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    'A','B','C','D','E','F','G','H','I','J',
    'K','L','M','N','O','P','Q','R','S','T',
    'U','V','W','X','Y','Z',
    '-', '.', ' ', '*', '$', '/', '+', '%',
  };


  /**
   * These are instance fields that drawBarcode resets on each call, so one object carries the
   * widths from its last render.
   */
  private int THIN = 1;
  private int WIDE = 3;


  private static final int DARK = 1;
  private static final int LITE = 0;


  private static final int BIT_CODE39_SIZE = 9;
  private static final int LENGTH_CHAR_RATIO = 4;
  private static final int LOGICALPIXELS_PER_CHAR = 13;


  public void drawBarcode (GPrint gp, int x, int y, double printerSize, double barRatio, String code, double scale, boolean text)
  {
    drawBarcode (gp, x, y, printerSize, barRatio, code, scale, text, null);
  }


  public void drawBarcode (GPrint gp, int x, int y, double printerSize, double barRatio, String code, double scale, boolean text, Graphics g)
  {
  	//
  		// initialize bar code rendering parameters.
  		//
  	if ( printerSize != 0 )
  	{
  		// When printing to a sized device, the widths go back to 1 and 3.
  		THIN = 1;
  		WIDE = 3;
  	}
    // Uses the caller's Graphics if one is given, otherwise the print graphics.
    Graphics gg = (g == null ? gp.getPrintGraphics () : g);

    FontMetrics fm = gg.getFontMetrics ();

    int xs = (int)(x * scale);
    int ys = (int)(y * scale);

    //
    // if not printing, produce larger lines if
    // magnification of the screen display is greater than 1x.
    //

    if (!gp.isPrint())
    {
      // Screen display lifts the bars 20 units and widens them when zoomed above 1x.
      ys -= 20;
      if (scale > 1)
      {
        THIN = 2;
        WIDE = 5;
      }
      else
      {
        THIN = 1;
        WIDE = 3;
      }
    }

    //
    //  draw bar code (3 of 9)
    //

    int hgt = (int)((gp.getLineSpace() * 4 + 12)*scale);

    //
    // start of barcode
    //

  	xs = drawBarLine (gg, xs, ys, hgt, '*', gp);

    // xStart is taken after the leading '*', so the text is centered over the data and end marker,
    // not the start marker.
    int xStart = xs;

    //
    // print rest of barcode
    //

		for (int i = 0; i < code.length (); i++)
		{
      xs = drawBarLine (gg, xs, ys, hgt, code.charAt (i), gp);
    }

    //
    // end of barcode
    //

    xs = drawBarLine (gg, xs, ys, hgt, '*', gp);

    int xStop = xs;

    //
    // center text below barcode
    //

  	if (text)
  	{
			// The padding is clamped to 0, so text wider than the bars starts at xStart instead of
			// to its left.
			int padding = Math.max (0, ((xStop - xStart+1) - fm.stringWidth (code))/2);

  		gg.drawString (code, (int)(xStart+padding), ys + hgt + (int)(gp.getLineSpace()*scale) + 5);
  	}

  }   // drawBarcode


	public int drawBarLine (Graphics gg, int xs, int ys, int hgt, char bc, GPrint gp)
	{

			//
			// locate code map for this character
			//

		int cpos = -1;

			// Characters not found in the table, lowercase included, leave cpos at -1.
			for (int i = 0; i < bit39.length; i++)
			{
				if (ascii39[i] == bc)
				{
					cpos = i;
					break;
				}
			}

			// An unknown character draws nothing and only advances by one thin gap.
			if (cpos < 0)
			{
				xs += THIN * 1;
				return (xs);
			}

		//
		// check 9 bits of the bar code bit map, one bar for each bit.
		// if bit is on, use WIDE bar, otherwise, use a THIN bar
		//

		int cmask = 0;

		for (int ii = 0; ii < BIT_CODE39_SIZE; ii++)
		{
			// The colour alternates starting with dark, so elements 1, 3, 5, 7 and 9 are bars and
			// the others are spaces.
			cmask = cmask == LITE ? DARK : LITE;

			Color oc = (cmask == LITE ? Color.white : Color.black);

			// Bits are read from bit 8 down to bit 0. With widths 1 and 3, a code with three set
			// bits spans 3*3+6*1=15 units, plus the gap below gives 16.
			int wide = ((bit39[cpos] >> (BIT_CODE39_SIZE - (ii+1))) & 0x01) == 0x01
					 ? WIDE : THIN;

			if(cmask == DARK)
			{
      	gp.fillRect (gg, Color.black, xs, ys, wide, hgt, true);
      }

      // Spaces advance x without painting, which leaves the background showing.
      xs += wide;
		}

		//
		// add a THIN bar to separate each bar code character from the next.
		//

		xs += THIN * 1;

		return (xs);

	}

}
