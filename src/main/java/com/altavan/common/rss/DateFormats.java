/*
 * Shared RSS date pattern; Locale.US keeps day and month names English on any device.
 */
package com.altavan.common.rss;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    public static final DateFormat RSS_DATE_FORMAT = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
}
