/*
 * Keeps the recording checkbox in step with the proxy manager's recording session. When a session
 * starts, it ticks the item, labels it with that session frame's name and follows that frame's
 * name changes. When the session becomes null, it unticks the item, resets the label and enables
 * the item only if a SessionFrame is selected.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ChildWindow;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * For the recording menu item in the main proxy menu
 */
final class RecordingSessionListener implements PropertyChangeListener
{
  private JCheckBoxMenuItem item;
  private CharlesFrame frame;
  private ProxyMenu proxyMenu;

  RecordingSessionListener(ProxyMenu proxyMenu1, JCheckBoxMenuItem item, CharlesFrame frame)
  {
    this.item = item;
    this.frame = frame;
  }

  public final void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName().equals("recordingSession")) {
      if (evt.getNewValue() != null) {
        Session oldSession;
        // The name listener moves from the old session's frame to the new one, so renaming a frame
        // that no longer records stops relabelling the item.
        if ((oldSession = (Session)evt.getOldValue()) != null) {
          SessionFrame oldFrame;
          if ((oldFrame = CharlesFrame.getInstance().findSessionFrame(oldSession)) != null) {
            oldFrame.removePropertyChangeListener("name", this);
          }
        }
        item.setSelected(true);
        item.setEnabled(true);
        SessionFrame sessionFrame;
        // If no frame shows the new session, the label keeps its previous text and no name
        // listener is added.
        if ((sessionFrame = CharlesFrame.getInstance().findSessionFrame((Session)evt.getNewValue())) != null) {
          item.setText("Recording (" + sessionFrame.getName() + ")");
          sessionFrame.addPropertyChangeListener("name", this);
        }
      } else {
        item.setSelected(false);
        Session oldSession;
        if ((oldSession = (Session)evt.getOldValue()) != null) {
          SessionFrame oldFrame;
          if ((oldFrame = CharlesFrame.getInstance().findSessionFrame(oldSession)) != null) {
            oldFrame.removePropertyChangeListener("name", this);
          }
        }
        ChildWindow selectedFrame;
        if ((selectedFrame = frame.getSelectedFrame()) != null && selectedFrame instanceof SessionFrame) {
          item.setEnabled(true);
        } else {
          item.setEnabled(false);
        }
        item.setText("Start Recording");
      }
    } else if (evt.getPropertyName().equals("name")) {
      item.setText("Recording (" + evt.getNewValue() + ")");
    }
  }
}
