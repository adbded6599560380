package edu.brivinia.afchecker.data;

public class Time {

	private int hour;
	private int minute;

	/**
	 * An out-of-range hour or minute is silently ignored and stays 0, so Time(25, 70) becomes
	 * 0:00.
	 */
	public Time(int h, int m) {
		if (h >= 0 && h < 24)
			hour = h;
		if (m >= 0 && m < 60)
			minute = m;
	}

	/**
	 * Both arguments must be non-null.
	 */
	public static boolean timeEqual(Time t1, Time t2) {
		if (t1.hour == t2.hour && t1.minute == t2.minute)
			return true;
		else
			return false;
	}

	// Check if t1 is earlier than t2
	public static boolean earlierThan(Time t1, Time t2) {
		if (t1.hour < t2.hour) {
			return true;
		} else if (t1.hour == t2.hour) {
			if (t1.minute < t2.minute)
				return true;
			else
				return false;
		} else
			return false;
	}

	// Check if t1 is later than t2
	public static boolean laterThan(Time t1, Time t2) {
		if (t1.hour > t2.hour) {
			return true;
		} else if (t1.hour == t2.hour) {
			if (t1.minute > t2.minute)
				return true;
			else
				return false;
		} else
			return false;
	}

	// Note that there is no conversion from an absolute time to a relative
	// time, as such transformation will be application specific
	// Returns the number of minutes from 0:00
	public int convertToMinuteOffset() {
		// For example 13:45 gives 13 * 60 + 45 = 825.
		return hour * 60 + minute;
	}
}
