/*
 * Hides the given CharlesFrame when fired, and ShowFrameAction brings it back.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideFrameAction implements ActionListener {
  private CharlesFrame frame;

  HideFrameAction(CharlesFrame charlesframe) {
    frame = charlesframe;
  }

  public final void actionPerformed(ActionEvent actionevent) {
    // The frame is only made invisible, not disposed, so it can be shown again.
    frame.setVisible(false);
  }
}
