package exc.com;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * A date as a double day number: 0 is 1899-12-30 and also means "no date"; the fraction is the
 * time of day. Months run 1-12, week days 0 (Sunday) to 6 (Saturday).
 */
public class WCDate
{
	/** day number of 1970-01-01 */
	private static final int EPOCH = 25569;

	protected double d_ = 0;

	/**
	 * The current date and time.
	 */
	public WCDate()
	{
		d_ = now();
	}

	public WCDate(double d)
	{
		d_ = d;
	}

	public WCDate(int year, int month, int day)
	{
		d_ = getDate(year, month, day);
	}

	public WCDate(int year, int month, int day, int hh, int mm, int ss, int ms)
	{
		// The time is a fraction of 86,400,000 ms a day; for example, 12:00:00.000 adds 0.5.
		d_ = getDate(year, month, day) + (((hh * 60 + mm) * 60 + ss) * 1000 + ms) / 86400000.0;
	}

	private static LocalDate toLocal(double d)
	{
		// floor rounds a negative day number with a time down, where a cast would round it toward
		// zero.
		return LocalDate.ofEpochDay((long)Math.floor(d) - EPOCH);
	}

	/**
	 * @return the day number of year/month/day; out-of-range months and days roll over
	 */
	public static double getDate(int year, int month, int day)
	{
		// Example: (2020, 13, 1) gives 2021-01-01, and (2020, 3, 0) gives 2020-02-29.
		return LocalDate.of(year, 1, 1).plusMonths(month - 1).plusDays(day - 1).toEpochDay() + EPOCH;
	}

	public static boolean isValidDate(int year, int month, int day)
	{
		if (month < 1 || month > 12 || day < 1)
			return false;
		// LocalDate.of throws for a month outside 1-12, which is why the range is checked first.
		return day <= LocalDate.of(year, month, 1).lengthOfMonth();
	}

	/**
	 * @return today, without the time
	 */
	public static double today()
	{
		return LocalDate.now().toEpochDay() + EPOCH;
	}

	/**
	 * @return now, with the time of day as the fraction
	 */
	public static double now()
	{
		LocalDateTime t = LocalDateTime.now();
		return t.toLocalDate().toEpochDay() + EPOCH + t.toLocalTime().toNanoOfDay() / 86400e9;
	}

	public static int getYear(double d)
	{
		return toLocal(d).getYear();
	}

	public static int getMonth(double d)
	{
		return toLocal(d).getMonthValue();
	}

	public static int getDay(double d)
	{
		return toLocal(d).getDayOfMonth();
	}

	public static int getWeekDay(double d)
	{
		// DayOfWeek runs Monday 1 to Sunday 7, so % 7 turns Sunday into 0.
		return toLocal(d).getDayOfWeek().getValue() % 7;
	}

	public static double addDays(double d, int n)
	{
		return d + n;
	}

	/**
	 * @return the date in the user's date format, with separators
	 */
	public static String getMDY(double d)
	{
		return getMDY(d, true);
	}

	/**
	 * @return the date in the user's date format; without separators, the digits GXLang parses back
	 */
	public static String getMDY(double d, boolean sep)
	{
		return GUtil.lang.formatDate(d, sep);
	}

	/**
	 * Formats a date or time.
	 * @param style 0 = yyyymmdd, 2 = the user's date format, 10 = time of day hhmmss
	 * @param sep separator between the parts, '\0' for none
	 */
	public static String format(double d, int style, char sep)
	{
		StringBuffer sb = new StringBuffer();
		int[] parts;
		int[] widths;
		if (style == 2)
			return sep == '\0' ? getMDY(d, false) : getMDY(d, true).replaceAll("[^0-9]", String.valueOf(sep));
		if (style == 10)
			{
			// % 86400 makes a time that rounds up to midnight print 000000, not 240000. Example:
			// fraction 0.999999 gives 86399.9 seconds, which rounds to 86400 and wraps to 0.
			int secs = (int)Math.round((d - Math.floor(d)) * 86400) % 86400;
			parts = new int[] {secs / 3600, secs / 60 % 60, secs % 60};
			widths = new int[] {2, 2, 2};
			}
		else
			{
			// Any style other than 2 or 10 is formatted as yyyymmdd.
			parts = new int[] {getYear(d), getMonth(d), getDay(d)};
			widths = new int[] {4, 2, 2};
			}
		for (int i = 0; i < parts.length; i++)
			{
			if (i > 0 && sep != '\0')
				sb.append(sep);
			String p = String.valueOf(parts[i]);
			for (int k = p.length(); k < widths[i]; k++)
				sb.append('0');
			sb.append(p);
			}
		return sb.toString();
	}

	public String format(int style, char sep)
	{
		return format(d_, style, sep);
	}

	/**
	 * @return the whole day
	 */
	public double getDate()
	{
		return Math.floor(d_);
	}

	/**
	 * @return the day with the time of day
	 */
	public double getDateTime()
	{
		return d_;
	}

	public void setDate(double d)
	{
		d_ = d;
	}

	public int getYear()
	{
		return getYear(d_);
	}

	public int getMonth()
	{
		return getMonth(d_);
	}

	public int getDay()
	{
		return getDay(d_);
	}

	public int getWeekDay()
	{
		return getWeekDay(d_);
	}

	/**
	 * @return the hour of the time of day
	 */
	public int getHH()
	{
		return (int)Math.round((d_ - Math.floor(d_)) * 86400) / 3600;
	}

	public String getMDY()
	{
		return getMDY(getDate());
	}

	public void addDays(int n)
	{
		d_ += n;
	}

	public void addMonth(int n)
	{
		LocalDate l = toLocal(d_).plusMonths(n);
		// The time of day is kept. plusMonths clamps to the month's end, so Jan 31 plus one month
		// gives Feb 28 or 29.
		d_ = l.toEpochDay() + EPOCH + (d_ - Math.floor(d_));
	}

	public boolean isBefore(WCDate d)
	{
		return getDate() < d.getDate();
	}

	public boolean isAfter(WCDate d)
	{
		return getDate() > d.getDate();
	}

	/**
	 * @return true for the same day, whatever the time
	 */
	public boolean equals(Object o)
	{
		// Only whole days are compared, matching hashCode.
		return o instanceof WCDate && ((WCDate)o).getDate() == getDate();
	}

	public int hashCode()
	{
		return (int)getDate();
	}
}
