/*
 * Keeps the tray icon and a j item in step with recording. On each change, whether the new value
 * is non-null decides both the value passed to the item and which of two 16x16 GIF images the icon
 * shows.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.WindowsTrayIcon;
import com.jeans.trayicon.j;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RecordingIconListener implements PropertyChangeListener {
  private j menuItem;
  private WindowsTrayIcon icon;

  /**
   * Lazily filled cache of the CharlesFrame class, whose getResource resolves the absolute image
   * paths from the classpath root.
   */
  private static Class charlesFrameClass;

  RecordingIconListener(j item, WindowsTrayIcon windowstrayicon) {
    menuItem = item;
    icon = windowstrayicon;
  }

  // PropertyChangeListener

  public final void propertyChange(PropertyChangeEvent pchangeevent) {
    boolean isRecording = pchangeevent.getNewValue() != null;

    menuItem.a(isRecording);

    try {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Class clazz = charlesFrameClass;
      if (clazz == null) {
        // The component type of an empty CharlesFrame array is CharlesFrame's class, and it is
        // stored so later events skip this step.
        charlesFrameClass = clazz = (new CharlesFrame[0]).getClass().getComponentType();
      }
      icon.setImage(toolkit.getImage(clazz.getResource(isRecording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif")), 16, 16);
    } catch (TrayIconException _ex) {
      // Image failures are printed and swallowed, so the item update above still stands.
      _ex.printStackTrace();
    } catch (InterruptedException _ex) {
      _ex.printStackTrace();
    }
  }
}
