/*
 * Brings the given CharlesFrame to the front when fired; TrayIconManager shares one instance
 * between the icon's action listener and the Show entry.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowFrameAction implements ActionListener {
  private CharlesFrame frame;

  ShowFrameAction(CharlesFrame charlesframe) {
    frame = charlesframe;
  }

  public final void actionPerformed(ActionEvent actionevent) {
    frame.bringToFront();
  }
}
