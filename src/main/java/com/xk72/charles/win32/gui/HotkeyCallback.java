package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

/**
 *
 * Callback invoked by native code when Win32 hotkeys are triggered.
 *
 */
public class HotkeyCallback {
  /**
   * The id is ignored, so both registered hotkeys bring the main frame to the front.
   */
  public void onHotkey(int id) {
    CharlesFrame frame = CharlesFrame.getInstance();
    frame.bringToFront();
  }

  /**
   * Package-private, so only this package creates callbacks for the native code.
   */
  HotkeyCallback() { }
}
