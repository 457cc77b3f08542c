/*
 * Describes a selectable view over a data source. It hands out its Swing component, reports the
 * selected values, maps a point to a value and tells change listeners when the selection changes.
 * Subclasses call fireStateChanged from their own selection listeners, and `of` recovers a
 * navigator from a component tagged with a client property.
 */
package com.xk72.charles.gui.navigator;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class Navigator {

  protected Navigator() {
  }

  public abstract Object getSource();

  public abstract JComponent getComponent();

  public abstract List getSelectedValues();

  public abstract Object valueAt(int x, int y);

  public abstract boolean select(Object value);

  public abstract void selectAt(int x, int y);

  // Listener support

  private EventListenerList listenerList = new EventListenerList();
  /**
   * Created once on first notification and reused for every later one, since its only content is
   * this navigator as source.
   */
  private transient ChangeEvent changeEvent;

  public final void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  private void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  protected final void fireStateChanged() {
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores class and listener in pairs, so the loop steps by two from the last
    // pair and notifies the newest listeners first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }
        ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }

  // Tagging support

  private static String CLIENT_PROPERTY_KEY = "charles.Navigator";

  /**
   * Returns the argument itself if it is a navigator, or the navigator stored under the client
   * property if it is a component. Otherwise, including for null, returns null; an untagged
   * component also gives null.
   */
  public static Navigator of(Object proxy) {
    if (proxy instanceof Navigator) {
      return (Navigator) proxy;
    } else if (proxy instanceof JComponent) {
      return (Navigator) ((JComponent) proxy).getClientProperty(CLIENT_PROPERTY_KEY);
    } else {
      return null;
    }
  }

}
