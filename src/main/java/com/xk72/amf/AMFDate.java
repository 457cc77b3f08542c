package com.xk72.amf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An AMF date: milliseconds since the epoch (UTC) and, for AMF0, a time-zone field.
 */
public class AMFDate extends Date implements AMFValue {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

    private int timeZone;
    private boolean amf3;

    /**
     * Leaves the time zone 0 and the AMF3 flag false, so the encoder writes such a date as AMF0.
     */
    public AMFDate(Date date) {
        super(date.getTime());
    }

    public AMFDate(long time, int timeZone, boolean amf3) {
        super(time);
        this.timeZone = timeZone;
        this.amf3 = amf3;
    }

    /**
     * Parses the form toString writes, or the form Date.toString writes.
     */
    public static AMFDate valueOf(String s) throws ParseException {
        // The first pattern is the one toString writes, and its Z offset lets that text parse
        // back.
        try {
            return new AMFDate(new SimpleDateFormat(FORMAT).parse(s));
        } catch (ParseException e) {
            // Locale.US makes day and month names parse whatever the default locale is.
            return new AMFDate(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US).parse(s));
        }
    }

    public String getType() {
        return "Date";
    }

    public int getTimeZone() {
        return timeZone;
    }

    public boolean isAMF3() {
        return amf3;
    }

    public String toString() {
        return new SimpleDateFormat(FORMAT).format(this);
    }
}
