/*
 * Static per-diem entry points that hold no per-diem logic of their own: each query returns a
 * fixed null, 0, true or false, and each mutator returns without changing any state. Alongside
 * them sit the calculation-method codes, the allowance-type letters and two public static flags.
 */
package exc.pd;

import exc.com.GRow;
import exc.com.GVector;
import exc.tea.TccExpense;
import exc.tea.TccSpread;

/**
 * Per Diem calculation support.
 */

public class TccPerDiem
{

	public static void init ()
	{
	}
	/**
	 * Per-diem calculation method codes 0 to 3; no method in this class reads them.
	 */
	public static final int STRAIGHT = 0;
	public static final int ACTUAL_UPTO_PERDIEM = 1;
	public static final int ACTUAL_AND_REASONABLE = 2;
	public static final int PERCENT_OF_PERDIEM = 3;


	/**
	 * per diem allowance type: Meals
	 */
	public static final String MEALS = "M";

	/**
   * per diem allowance type: Lodging
   */

	public static final String LODGING = "L";

	/**
   * per diem allowance type: Lodging Tax
   */

	public static final String LODGINGTAX = "T";

	/**
	 * Public static flags that no method here reads or writes; set(boolean) ignores its argument
	 * and leaves on_ as it is.
	 */
	public static boolean fPerdiem_ = false;
	public static boolean on_ = false;

	public static String [] checkLocations ()
	{
		return null;
	}

	public static void set (boolean b)
	{
	}
	public static double getStack ()
	{
		return 0;
	}

	public static String checkDelete (GRow row)
	{
		return null;
	}

	public static boolean updateRec (String from)
	{
		return true;
	}

	public static String calcExcess ()
	{
		return null;
	}

	public static void addExcess (GVector vJLE, double [] amounts)
	{
	}

	/**
	 * Ignores both arguments and calls the no-argument overload, so the two forms have the same
	 * effect.
	 */
	public static void insertDate (TccSpread s, TccExpense e)
	{
		insertDate ();
	}
	public static void insertDate ()
	{
	}

	public static void pop (String from, TccSpread s, TccExpense t)
	{
	}

	public static boolean checkNewDates ()
	{
		return false;
	}

	public static String getLocation (int dayNo)
	{
		return null;
	}

	public static void deleteDay (int dayNo)
	{
	}

	public static void buildStateIndex (String a [])
	{
	}

	public static void buildCountryIndex (String a [])
	{
	}


}
