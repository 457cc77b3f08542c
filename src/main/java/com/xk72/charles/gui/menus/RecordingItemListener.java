/*
 * Links the recording checkbox to the proxy manager: ticking it records into the session of the
 * selected SessionFrame, and clearing it sets the recording session to null.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ChildWindow;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Starts recording into the selected session, or stops recording, when the recording menu item is toggled.
 */
final class RecordingItemListener implements ItemListener
{
  private ProxyMenu proxyMenu;
  private CharlesFrame frame;

  RecordingItemListener(ProxyMenu proxyMenu1, CharlesFrame frame)
  {
    this.frame = frame;
  }

  public final void itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      ChildWindow selectedFrame = frame.getSelectedFrame();
      // Nothing starts when no SessionFrame is selected; RecordingFrameListener keeps the item
      // disabled in that case.
      if (selectedFrame != null && selectedFrame instanceof SessionFrame) {
        CharlesContext.getInstance().getProxyManager().setRecordingSession(((SessionFrame)selectedFrame).getSession());
      }
    } else {
      // Clears only while a session is recording, so an untick made by RecordingSessionListener
      // after a null session does not set null again.
      if (CharlesContext.getInstance().getProxyManager().getRecordingSession() != null) {
        CharlesContext.getInstance().getProxyManager().setRecordingSession((Session)null);
      }
    }
  }
}
