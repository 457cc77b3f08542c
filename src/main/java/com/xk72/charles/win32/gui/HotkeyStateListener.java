/*
 * Applies changes of the hotkey preference by enabling or disabling the Win32 hotkeys.
 */
package com.xk72.charles.win32.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HotkeyStateListener implements PropertyChangeListener {
  public final void propertyChange(PropertyChangeEvent pchangeevent) {
    boolean flag = ((Boolean)pchangeevent.getNewValue()).booleanValue();
    // It acts only when the new value differs from the shared flag, so a repeated value never
    // registers the hotkeys twice.
    if (flag != Win32HotkeyUtils.hotkeysEnabled) {
      if (Win32HotkeyUtils.hotkeysEnabled) {
        Win32HotkeyUtils.disableHotkeys();
      } else {
        Win32HotkeyUtils.enableHotkeys();
      }
    }
  }
}
