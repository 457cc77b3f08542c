/*
 * Starts or stops recording when fired. If a recording session exists, it is cleared. Otherwise
 * the selected SessionFrame's session becomes the recording session, or, when no SessionFrame is
 * selected, the frame's new-session action runs with the same event.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.j;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ChildWindow;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordingToggleAction implements ActionListener {
  // instance variables

  private CharlesContext context;
  private j menuItem;
  private CharlesFrame frame;

  // constructors

  RecordingToggleAction(CharlesContext context, j item, CharlesFrame frame) {
    this.context = context;
    menuItem = item;
    this.frame = frame;
  }

  // ActionListener

  public final void actionPerformed(ActionEvent actionevent) {
    if (context.getProxyManager().getRecordingSession() != null) {
      context.getProxyManager().setRecordingSession(null);
      menuItem.a(false);
    } else {
      ChildWindow sframe = frame.getSelectedFrame();

      if (sframe != null && sframe instanceof SessionFrame) {
        context.getProxyManager().setRecordingSession(((SessionFrame) sframe).getSession());
        menuItem.a(true);
      } else {
        frame.newSessionAction.actionPerformed(actionevent);
        // True is passed after either start path without reading the recording session back,
        // unlike the stop path, which passes false.
        menuItem.a(true);
      }
    }
  }
}
