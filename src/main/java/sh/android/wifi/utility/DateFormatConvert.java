package sh.android.wifi.utility;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the picker. The date grid groups photos by this text and shows it as the group's
 * header; the select options dialog shows it in its date fields.
 */
public class DateFormatConvert {

    /**
     * The day of millis as day, month and four-digit year in the order of the app's locale, in the
     * device's time zone: "24.12.2023" in German, "12/24/2023" in US English. Every moment of one
     * day gives the same text, and no two days give the same one.
     */
    public static String convertDateToString(long millis, Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String pattern = DateFormat.getBestDateTimePattern(locale, "ddMMyyyy");
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }
}
