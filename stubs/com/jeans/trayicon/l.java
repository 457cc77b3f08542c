/*
 * Stand-in for a tray menu separator (TrayIconPopupSeparator of the "Windows Tray Icon" library,
 * under the name the code uses).
 */
package com.jeans.trayicon;

public class l {
}
