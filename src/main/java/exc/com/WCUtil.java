/*
 * Static helpers for byte comparison and hex dumping, user-id validation, reflective object
 * creation, padding, lenient number parsing and formatting, sleeping and in-place sorting. The two
 * newObject overloads work together. The stream variant peeks a class name from a WCBufferedStream
 * and rewinds. It then creates the instance through the name-and-type variant and lets the
 * instance read itself from the stream. The shared NumberFormat is guarded by its own lock, and
 * the WCObjectStream class used for the type check is cached in a static field after its first
 * load.
 */
package exc.com;

import java.text.NumberFormat;

//-----------------------------------------------------------------
//Generic methods
//
//-----------------------------------------------------------------

public class WCUtil  {


   public final static int MAX_USERID_LENGTH = 20;
   /**
    * isValidUserid rejects these characters, but only when they are neither letters, digits nor
    * spaces; anything not listed, such as '-' or '.', is accepted.
    */
   private static final char[]  INVALID_USERID_CHARSET = {'/','\\','[',']',':',';','|','=',',','+','*','?','<','>'};

   /**
    * Shared formatter that format reconfigures on every call, so every use must hold its lock.
    */
   private static NumberFormat numberFormat_ = NumberFormat.getInstance();




 /**-------------------------------------------------
 *   Compares two byte arrays and returns the difference
*    of the first pair of differing bytes, interpreted as unsigned.
*    Returns 0 if no difference is found.
*/
    public static short compare(byte[] left, byte[] right) {
    short diff = 0;

        // The loop is bounded by left.length, so right must be at least as long; a shorter left
        // that matches right's prefix yields 0. Example: bytes 0x01 and 0xFF give 1 - 255 = -254,
        // not 1 - (-1) = 2.
        for (int i = 0; i < left.length; i++) {
            if (left[i] != right[i]) {

                //interpret as unsigned
                short s1 = (short) ((short) left[i] & 0xFF);
                short s2 = (short) ((short) right[i] & 0xFF);
                diff = (short) (s1-s2);
                break;
            }

        }
        return diff;
    }
    /**
    *   prints bytes in hex format to stdout
    */
    public static void hexDump( byte [] data )
    {
        if (data ==  null) return;
        int col, row;
        int b;
        int c;


        // Each row covers up to 16 bytes: buf3 holds the hex column and buf2 the printable column,
        // where any byte outside 0x20..0x7e shows as '.'.
        StringBuffer buffer = new StringBuffer ( data.length*2 );
        StringBuffer buf2 = new StringBuffer ( 32 );
        StringBuffer buf3 = new StringBuffer ( 32 );
        System.out.println( "Debug Data, "+data.length+" bytes of data to follow: \n" );
        for ( row = 0; row < data.length; row+=16 )
        {
            int mx = Math.min( row+16, data.length );

            buf2.setLength( 0 );
            buf3.setLength( 0 );
            for ( col = row; col < mx; col++ )
            {
                // Adding 256 maps signed bytes to 0..255, so -1 becomes 255 and prints as "ff".
                b = data[col];
                if ( b < 0 )
                    b += 256;
                if ( b < 0x10 )
                    buf3.append( "0" );
                buf3.append( Integer.toString( b, 16 ) );
                buf3.append( " " );

                if ( b < 0x20 || b > 0x7e )
                    buf2.append( '.' );
                else
                    buf2.append( ( char ) b );
            }
            //for less than 16 bytes, pad the gap with spaces
            for ( c = 16-(mx-row); c > 0; c--) buf3.append("   ");

            buffer.append( buf3 );
            buffer.append( "  " );
            buffer.append( buf2 );
            buffer.append( "\n" );

        }
         System.out.println( buffer.toString() );

    }

    protected static boolean isInvalidUseridChar(char c) {
        boolean isInvalid = false;
        for (int i = 0; i < INVALID_USERID_CHARSET.length; i++) {
            if (c == INVALID_USERID_CHARSET[i]) {
                isInvalid = true;
                break;
            }
        }
        return isInvalid;
    }
    public  static boolean isValidUserid(String s) {
        boolean isValid = true;
        // Null, empty, longer than 20, or a leading or trailing space all fail. Interior spaces
        // pass, and so does anything Character.isLetterOrDigit accepts, including non-ASCII
        // letters.
        char[] chars = s == null ? null : s.toCharArray();

        if (s != null && (chars.length <= MAX_USERID_LENGTH && chars.length != 0) &&
                    !(chars[0] == ' ' || chars[chars.length-1] == ' '))  {
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] != ' ') {
                    if (!Character.isLetterOrDigit(chars[i])) {
                        if (isInvalidUseridChar(chars[i])) {
                            isValid = false;
                            break;
                        }
                    }
                }
            }
        }
        else
            isValid = false;
        return isValid;
    }

    /**
     * Cache for the WCObjectStream class, filled by the first stream-based newObject call.
     */
    static Class wcObjectStreamClass;
    
   public static Object newObject( WCBufferedStream Obj )  throws WCCreateObjectException {
	   String newClassName = "";
	   
	   try
	   {
		   // Mark and reset let the class name be read ahead without consuming it, so fromStream
		   // starts at the same position, name included.
		   Obj.markPosition();
		   newClassName = Obj.unbufferClassName();
		   Obj.resetPosition();
		   // Passing the cached WCObjectStream class makes the other overload reject any class not
		   // assignable to it before instantiating.
		   WCObjectStream instance =  (WCObjectStream)WCUtil.newObject(newClassName , (wcObjectStreamClass != null? wcObjectStreamClass:(wcObjectStreamClass = WCUtil.loadClass("exc.com.WCObjectStream"))));
		   instance.fromStream(Obj);
		   return instance;
	   }
	   catch (ClassCastException e)
	   {
		   throw new WCCreateObjectException("newObject: error casting ("+ newClassName + ") to WCObjectStream");
	   }
       catch (WCBufferException e)
	   {
		   throw new WCCreateObjectException("newObject: unbuffer class name failure. Msg="+ e.getMessage());
	   }
	   catch (Throwable e)
	   {
		   // Throwable also covers errors such as the NoClassDefFoundError that loadClass throws.
		   throw new WCCreateObjectException("newObject: Unexpected exception ("+ newClassName + "). Exception=" + e.toString());
	       }
   }
    public static Object newObject (String newClassName, Class newClassType) throws WCCreateObjectException {
        Class newClass;
        Object newObject = null;
        if (newClassName == null) throw new WCCreateObjectException("newObject: newClassName parm not supplied.");
        try {
              // With initialize false, static initialisers run only at newInstance. The class is
              // resolved through WCUtil's loader, and a null newClassType skips the assignability
              // check.
              newClass = Class.forName(newClassName, false, WCUtil.class.getClassLoader());
              if (newClassType != null) {
            	  if(!newClassType.isAssignableFrom(newClass))
            		  throw new WCCreateObjectException("newObject:"+ newClassType.getName()+" is not assignable from "+newClassName  +".");
              }	         
              newObject = newClass.newInstance();
              return newObject;
        }
        catch (ClassNotFoundException e) {
              throw new WCCreateObjectException("newObject: Class ("+ newClassName + ") not found. Exception=" + e.toString());
        }
		catch (IllegalAccessException e) {
		  throw new WCCreateObjectException("newObject: Illegal exception from ("+ newClassName + "). Exception=" + e.toString());
		}
        catch (InstantiationException e) {
            throw new WCCreateObjectException("newObject: Unable to instantiate ("+ newClassName + "). Exception=" + e.toString());
	    }
        catch (java.lang.NoSuchMethodError e) {
            throw new WCCreateObjectException("newObject: No default constructor for ("+ newClassName + "). Exception=" + e.toString());
	    }
	    catch (Exception e) {
            throw new WCCreateObjectException("newObject: Unexpected exception ("+ newClassName + "). Exception=" + e.toString());
	    }
    }
    public static String padLeft(String s, int len, char pad) {
        StringBuffer      sb = new StringBuffer(len);
        // When s is longer than len, x is negative, so no padding is added and s is returned
        // untruncated. Example: padLeft("42", 5, '0') gives "00042".
        final int         x = len - s.length();

        for (int i = 0; i < x; i++)
            sb.append(pad);
        sb.append(s);
        return sb.toString();
    }
    public static String padRight(String s, int len, char pad) {
        StringBuffer      sb = new StringBuffer(len);
        // As in padLeft, a negative x adds nothing; padRight("ab", 4, '*') gives "ab**".
        final int         x = len - s.length();

        sb.append(s);
        for (int i = 0; i < x; i++)
            sb.append(pad);
        return sb.toString();
    }
    /**
     * Returns the string as a double.  Returns 0 if the String value cannot
     * be converted.
     *
     * @returns   double
     *
     */
    public final static double str2double(String value) {
        double dValue = 0;

	    try {
            // Double.valueOf throws NullPointerException for null, which this catch does not
            // handle.
            dValue = Double.valueOf(value).doubleValue();
        }
	    catch (NumberFormatException n) {}
        return dValue;
    }
    /**
     * Returns the string as a integer.  Returns 0 if the String value cannot
     * be converted.
     *
     * @returns   integer
     *
     */
    public final static int str2int(String value) {
        int i = 0;

	    try {
            // Integer.parseInt throws NumberFormatException for null as well, so null and text
            // like "1.5" both return 0.
            i = Integer.parseInt(value);
        }
	    catch (NumberFormatException n) {}
        return i;
    }
    /**
     * Returns the string as a long.  Returns 0 if the String value cannot
     * be converted.
     *
     * @returns   long
     *
     */
    public final static long str2long(String value) {
        long longValue = 0;

	    try {
            // Long.parseLong reports null as NumberFormatException too, so null yields 0.
            longValue = Long.parseLong(value);
        }
	    catch (NumberFormatException n) {}
        return longValue;
    }
    /**
     * Formats a double to n decimal places.  Groups are not used.
     */
    public final static String format(double dValue, int decPlaces) {
        String s = null;

        // The three settings and the format call must not interleave between threads. Minimum and
        // maximum fraction digits are equal, so format(2.5, 2) gives "2.50" with the default
        // locale's decimal separator.
        synchronized (numberFormat_) {
            numberFormat_.setGroupingUsed(false);
            numberFormat_.setMaximumFractionDigits(decPlaces);
            numberFormat_.setMinimumFractionDigits(decPlaces);
            s = numberFormat_.format(dValue).trim();
        }
        return s;
    }
	public static void sleep(long millisecs) {
		try { 
			// An interrupt ends the sleep early and is swallowed; Thread.sleep clears the thread's
			// interrupted status when it throws.
			Thread.sleep(millisecs);
		} catch (InterruptedException e) {}
	}
 
	/**
	 * Bubble sort in place: each pass runs from the end toward index i, moving the smallest
	 * element (or the largest, when fAscend is false) into position i. Only strict comparisons
	 * trigger swaps, so equal elements keep their relative order. A pass with no swaps ends the
	 * sort, and empty or one-element arrays skip the loop.
	 */
	public static void sortList(WCComparable[] objects, boolean fAscend) {
		boolean t;
		Object o;
		t = false;
		for (int i = 0; i < objects.length - 1; i++) {
			t = false;
			for (int j = objects.length - 2; j >= i; j--) {
				boolean switchem;

				if (fAscend)
					switchem = objects[j].isGreaterThan(objects[j+1], -1);
				else
					switchem = objects[j].isLessThan(objects[j+1],-1);
				if (switchem) {
					o = objects[j];
					objects[j] = objects[j+1];
					objects[j+1] = (WCComparable)o;
					t = true;
				}
			}   
			if (!t)
				break;
		}
	}
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the call can sit
     * inside an expression without a try block.
     */
    static Class loadClass(String className) {
    	try {
    		return Class.forName(className); 
    	}catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }  
}
