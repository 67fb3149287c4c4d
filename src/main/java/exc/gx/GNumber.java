/*
 * Numeric variant of GEntry whose value lives in the attached GField: setters write it there and
 * repaint once placed on a panel, while getNumber reads the live edited value during focus.
 * Justification is fixed in the constructor.
 */
package exc.gx;

import exc.com.GField;

public class GNumber extends GEntry
{
    private boolean
        positive_ = false;

    public GNumber()
    {
        this(null);
    }
    public GNumber(GField df)
    {
        this(1, df);
    }
    public GNumber(int type, GField df)
    {
        super(type, df);

        justify_ = 3;
        setMaxCXRatio(1.2);
    }

    public final void setNumber(double d)
    {
        getDF().setNumber(d);
        if (thePan_ != null)
            repaint();
    }
    public final double getNumber()
    {
        // While focused, the value comes from the base entry rather than the stored field value.
        if (gotFocus_)
            return super.getNumber();
        else
            return getDF().getNumber();
    }
    public final void setDecimal(int dec)
    {
        getDF().setDecimal(dec);
    }
    public final int getDecimal()
    {
        return getDF().getDecimal();
    }


    /**
     * Zero counts as blank.
     */
    public boolean isBlank()
    {
        return getNumber() == 0;
    }
    public final boolean isPositive()
    {
        return positive_;
    }

    public final void setPositive(boolean p)
    {
        positive_ = p;
    }

    /**
     * Ignored, so the justification set in the constructor cannot be changed.
     */
    public void setJustify(int just)
    {
    }
}
