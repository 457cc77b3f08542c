/*
 * Stand-in for com.jeans.trayicon.TrayIconException of the "Windows Tray Icon" library (native,
 * Windows only, not on Maven Central).
 */
package com.jeans.trayicon;

public class TrayIconException extends Exception {
    public TrayIconException(String message) {
        super(message);
    }
}
