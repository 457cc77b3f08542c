/*
 * Turns byte counts, transfer rates, percentages and millisecond durations into display strings.
 * Byte sizes switch to KB at 1024 and to MB at 1048576, shown with two decimals. Speed and
 * duration methods read the user interface configuration on every call to choose between KB/s and
 * decimal bit rates, and between plain milliseconds and seconds. The instance methods share the
 * two DecimalFormat fields, while the duration methods are static.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.text.DecimalFormat;

public final class PercentFormatter {
  /**
   * Grouping separators and exactly two decimals: 1536 / 1024 = 1.5 formats as 1.50.
   */
  private final DecimalFormat preciseFormat = new DecimalFormat("###,##0.00");
  
  /**
   * Used only for percentages, which get one decimal place.
   */
  private final DecimalFormat oneDecimalFormat = new DecimalFormat("###,##0.0");
  
  public final String formatBytes(long paramLong) {
    if (paramLong < 1024L)
      return (new StringBuffer()).append(paramLong).append(" bytes").toString(); 
    if (paramLong < 1048576L)
      return (new StringBuffer()).append(this.preciseFormat.format(paramLong / 1024.0D)).append(" KB").toString(); 
    // Example: 5242880 bytes gives 5.00 MB.
    return (new StringBuffer()).append(this.preciseFormat.format(paramLong / 1024.0D / 1024.0D)).append(" MB").toString();
  }
  
  public final String formatBytesShort(long paramLong) {
    if (paramLong < 1024L)
      return (new StringBuffer()).append(paramLong).append(" B").toString(); 
    if (paramLong < 1048576L)
      return (new StringBuffer()).append(this.preciseFormat.format(paramLong / 1024.0D)).append(" KB").toString(); 
    return (new StringBuffer()).append(this.preciseFormat.format(paramLong / 1024.0D / 1024.0D)).append(" MB").toString();
  }
  
  public final String formatBytesWithCount(long paramLong) {
    if (paramLong < 1024L)
      return (new StringBuffer()).append(paramLong).append(" bytes").toString(); 
    if (paramLong < 1048576L)
      return (new StringBuffer()).append(this.preciseFormat.format(paramLong / 1024.0D)).append(" KB (").append(paramLong).append(" bytes)").toString(); 
    return (new StringBuffer()).append(this.preciseFormat.format(paramLong / 1024.0D / 1024.0D)).append(" MB (").append(paramLong).append(" bytes)").toString();
  }
  
  public final String formatTransferRate(long paramLong1, long paramLong2) {
    // Bytes divided by seconds: 2048 bytes over 500 ms is 4096 bytes/s, shown as 4.00 KB/s, or as
    // 32768 bits/s for the bit formatter. A zero duration gives an infinite or NaN rate from float
    // division rather than an exception.
    if (usesByteSpeedUnits())
      return (new StringBuffer()).append(this.preciseFormat.format(paramLong1 / ((float)paramLong2 / 1000.0F) / 1024.0F)).append(" KB/s").toString(); 
    return formatBitsPerSecond(paramLong1 / ((float)paramLong2 / 1000.0F) * 8.0F);
  }
  
  /**
   * The input is bytes per second; in bit mode it is multiplied by 8 before formatting.
   */
  public final String formatRate(float paramFloat) {
    if (usesByteSpeedUnits())
      return (new StringBuffer()).append(this.preciseFormat.format((paramFloat / 1024.0F))).append(" KB/s").toString(); 
    return formatBitsPerSecond(paramFloat * 8.0F);
  }
  
  private String formatBitsPerSecond(float paramFloat) {
    // Decimal steps of 1000 rather than 1024: 1500 bits/s gives 1.50 kbit/s, and 999.6 rounds to
    // 1000 bps.
    if (paramFloat < 1000.0F)
      return (new StringBuffer()).append("").append(Math.round(paramFloat)).append(" bps").toString(); 
    if (paramFloat < 1000000.0F)
      return (new StringBuffer()).append(this.preciseFormat.format((paramFloat / 1000.0F))).append(" kbit/s").toString(); 
    return (new StringBuffer()).append(this.preciseFormat.format((paramFloat / 1000000.0F))).append(" Mbit/s").toString();
  }
  
  public final String formatPercent(double paramDouble) {
    // The input is a fraction: 0.1234 gives 12.3%.
    return (new StringBuffer()).append(this.oneDecimalFormat.format(paramDouble * 100.0D)).append("%").toString();
  }
  
  public static String formatDuration(long paramLong) {
    return appendDuration(new StringBuffer(), paramLong).toString();
  }
  
  public static StringBuffer appendDuration(StringBuffer paramStringBuffer, long paramLong) {
    // Under one second in either direction, or when the configured time unit is 1, the raw
    // millisecond count is printed.
    if ((paramLong < 1000L && paramLong > -1000L) || usesSecondsUnits()) {
      paramStringBuffer.append(paramLong);
      paramStringBuffer.append("ms");
    } else {
      // i is the hundredths digit and j the tenths, so the seconds are rounded to one decimal by
      // hand. Example: 1250 ms has i=5 and j=2, so j becomes 3 and the result is 1.3s. For 1960
      // ms, j overflows to 10 and carries, giving 2.0s.
      int i = Math.abs((int)(paramLong / 10L % 10L));
      int j = Math.abs((int)(paramLong / 100L % 10L));
      int k = (int)(paramLong / 1000L);
      if (i >= 5 && ++j >= 10) {
        j -= 10;
        k++;
      } 
      paramStringBuffer.append(k);
      paramStringBuffer.append('.');
      paramStringBuffer.append(j);
      paramStringBuffer.append('s');
    } 
    return paramStringBuffer;
  }
  
  public static String formatDurationCompact(long paramLong) {
    return appendVerboseDuration(new StringBuffer(), paramLong, false).toString();
  }
  
  public static String formatDurationVerbose(long paramLong) {
    return appendVerboseDuration(new StringBuffer(), paramLong, true).toString();
  }
  
  private static StringBuffer appendVerboseDuration(StringBuffer paramStringBuffer, long paramLong, boolean paramBoolean) {
    if ((paramLong < 1000L && paramLong > -1000L) || usesSecondsUnits()) {
      paramStringBuffer.append(paramLong);
      paramStringBuffer.append(" ms");
    } else {
      // The same manual rounding, but to two decimals, using i as the thousandths digit. Example:
      // 1995 ms has i=5, j=9, k=9 and m=1; the carry ripples through j and k to give 2.00 sec.
      int i = Math.abs((int)(paramLong % 10L));
      int j = Math.abs((int)(paramLong / 10L % 10L));
      int k = Math.abs((int)(paramLong / 100L % 10L));
      int m = Math.abs((int)(paramLong / 1000L));
      if (i >= 5 && ++j >= 10) {
        j -= 10;
        if (++k >= 10) {
          k -= 10;
          m++;
        } 
      } 
      paramStringBuffer.append(m);
      paramStringBuffer.append('.');
      paramStringBuffer.append(k);
      paramStringBuffer.append(j);
      paramStringBuffer.append(" sec");
      // The verbose form also appends the raw count: 1995 ms gives 2.00 sec (1995 ms).
      if (paramBoolean) {
        paramStringBuffer.append(" (");
        paramStringBuffer.append(paramLong);
        paramStringBuffer.append(" ms)");
      } 
    } 
    return paramStringBuffer;
  }
  
  public final String formatItemRate(int paramInt, long paramLong) {
    // Items per second from a millisecond duration: 30 items in 1500 ms gives 20.00.
    return this.preciseFormat.format(paramInt * 1000.0D / paramLong);
  }
  
  private static boolean usesByteSpeedUnits() {
    // A speed unit of 0 selects byte-based KB/s; any other value selects bit rates.
    return !(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getUnitsSpeed() != 0);
  }
  
  private static boolean usesSecondsUnits() {
    boolean bool = (CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getUnitsTime() == 1) ? true : false;
    return bool;
  }
}
