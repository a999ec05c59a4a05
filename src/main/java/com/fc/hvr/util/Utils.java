package com.fc.hvr.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

	// The date of a recording; the text sorts in date order.
	public static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	}

	// The time of day of a recording.
	public static SimpleDateFormat getTimeFormat() {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	}
}
