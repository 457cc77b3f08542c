/*
 * Declares the field names of an HTTP trace export, such as method, host, timings, sizes and
 * bodies, and converts dates to and from timestamp text with milliseconds and a colon in the zone
 * offset. formatTimestamp and parseTimestamp work as a pair around one shared SimpleDateFormat:
 * the first adds the colon after formatting, and the second removes it before parsing, so the
 * output of one parses back to the same millisecond.
 */
package com.xk72.charles.export;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ExportDates {

    private static String generatorHeader = "Generator";

    private static String versionValue = "1.0";

    private static String traceVersionHeader = "HTTP-Trace-Version";

    private static String responseBodyHeader = "Response-Body";

    private static String requestBodyHeader = "Request-Body";

    private static String responseHeaderHeader = "Response-Header";

    private static String requestHeaderHeader = "Request-Header";

    private static String responseBodyDecodedHeader = "Response-Body-Decoded";

    private static String requestBodyDecodedHeader = "Request-Body-Decoded";

    private static String exceptionHeader = "Exception";

    private static String responseBodySizeHeader = "Response-Body-Size";

    private static String requestBodySizeHeader = "Request-Body-Size";

    private static String responseHeaderSizeHeader = "Response-Header-Size";

    private static String requestHeaderSizeHeader = "Request-Header-Size";

    private static String endTimeHeader = "End-Time";

    private static String requestTimeHeader = "Request-Time";

    private static String responseTimeHeader = "Response-Time";

    private static String startTimeHeader = "Start-Time";

    private static String clientAddressHeader = "Client-Address";

    private static String remoteAddressHeader = "Remote-Address";

    private static String fileHeader = "File";

    private static String portHeader = "Port";

    private static String hostHeader = "Host";

    private static String protocolHeader = "Protocol";

    private static String protocolVersionHeader = "Protocol-Version";

    private static String methodHeader = "Method";

    /**
     * Pattern letter Z writes the offset as a sign and four digits with no colon, which is why
     * both methods below edit the last characters of the text.
     */
    private static DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    // inserts a colon into the zone offset, e.g. +0100 becomes +01:00
    public static String formatTimestamp(Date timestamp) {
        String dateStr = timestampFormat.format(timestamp);
        // Z always ends in two minute digits, so cutting at length minus two separates hours from
        // minutes; an offset of -0530 becomes -05:30.
        return dateStr.substring(0, dateStr.length() - 2) + ":" + dateStr.substring(dateStr.length() - 2);
    }

    // removes the colon from the zone offset before parsing
    public static Date parseTimestamp(String str) throws ParseException {
        // Expects the offset as sign, HH:MM, as formatTimestamp writes it, so the third-last
        // character is the colon; -05:30 becomes -0530 for Z, and text shorter than three
        // characters throws StringIndexOutOfBoundsException.
        str = str.substring(0, str.length() - 3) + str.substring(str.length() - 2);
        return timestampFormat.parse(str);
    }

}
