package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

/**
 *
 * Receiver for front window hotkey.
 *
 */
final class FrontWindowHotkey {
  /**
   * The id is ignored; every hotkey brings the main frame forward.
   */
  public final void onHotkey(int id) {
    CharlesFrame.getInstance().bringToFront();
  }
}
