/*
 * Stand-in for com.jeans.trayicon.WindowsTrayIcon of the "Windows Tray Icon" library (native,
 * Windows only, not on Maven Central). It keeps what it is given and never touches a desktop.
 */
package com.jeans.trayicon;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class WindowsTrayIcon {
    private static String appName;

    private Image image;
    private boolean visible;
    private String toolTipText;
    private List actionListeners = new ArrayList();
    private i popup;

    public static void initTrayIcon(String name) {
        appName = name;
    }

    public static void cleanUp() {
        appName = null;
    }

    public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
        if (appName == null) {
            throw new TrayIconException("initTrayIcon was not called");
        }
        this.image = image;
    }

    public void setImage(Image image, int width, int height) throws TrayIconException, InterruptedException {
        this.image = image;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setToolTipText(String text) {
        this.toolTipText = text;
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    public void setPopup(i popup) {
        this.popup = popup;
    }

    public i getPopup() {
        return popup;
    }
}
