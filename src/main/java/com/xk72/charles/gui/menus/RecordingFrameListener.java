/*
 * Enables the recording checkbox only while a SessionFrame is the selected frame, reacting to the
 * frame's selectedFrame property.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

/**
 * For the recording menu item in the main proxy menu
 */
final class RecordingFrameListener implements PropertyChangeListener
{
  private JCheckBoxMenuItem recordingItem;
  private ProxyMenu proxyMenu;

  RecordingFrameListener(ProxyMenu proxyMenu1, JCheckBoxMenuItem recordingItem)
  {
    this.recordingItem = recordingItem;
  }

  public final void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName().equals("selectedFrame")) {
      // While a session is recording the item is left alone, so switching frames cannot disable
      // the item of an active recording.
      if (CharlesContext.getInstance().getProxyManager().getRecordingSession() == null) {
        JComponent frame;
        // A null frame or one that is not a SessionFrame disables the item.
        if ((frame = (JComponent)evt.getNewValue()) != null && frame instanceof SessionFrame) {
          recordingItem.setEnabled(true);
        } else {
          recordingItem.setEnabled(false);
        }
      }
    }
  }
}
