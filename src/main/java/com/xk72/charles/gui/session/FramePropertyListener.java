/*
 * Forwards preference changes to a session frame, dispatching on the property name; names it does
 * not recognise are ignored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.list.AbstractNodeList;
import com.xk72.lib.AbstractWeakPropertyListener;

import java.beans.PropertyChangeEvent;

final class FramePropertyListener extends AbstractWeakPropertyListener {
  /**
   * The frame is handed to the base listener and comes back as the object argument of
   * onPropertyChange.
   */
  FramePropertyListener(AbstractSessionFrame paramAbstractSessionFrame) {
    super(paramAbstractSessionFrame);
  }

  private static void applyProperty(AbstractSessionFrame frame, PropertyChangeEvent changeEvent) {
    if (changeEvent.getPropertyName().equals("autoScroll")) {
      frame.autoScrollSequence = (Boolean) changeEvent.getNewValue();
    } else if (changeEvent.getPropertyName().equals("sequence.filterRegex")) {
      frame.sequenceFilterRegex = (Boolean) changeEvent.getNewValue();
      frame.startSequenceFilter();
    } else if (changeEvent.getPropertyName().equals("sequence.maxTransactions")) {
      AbstractNodeList nodeList = (AbstractNodeList) frame.sequenceNav.getSource();
      nodeList.setMaxSize(((Integer) changeEvent.getNewValue()).intValue());
    }
  }

  public final void onPropertyChange(Object object, PropertyChangeEvent changeEvent) {
    AbstractSessionFrame frame = (AbstractSessionFrame) object;
    if (changeEvent.getPropertyName().equals("autoScroll")) {
      // Auto-scroll is only recorded here; it takes effect the next time the auto-scroll selector
      // checks it.
      frame.autoScrollSequence = (Boolean) changeEvent.getNewValue();
    } else if (changeEvent.getPropertyName().equals("sequence.filterRegex")) {
      // Switching between regex and plain matching re-runs the keyword filter so the current text
      // is matched the new way.
      frame.sequenceFilterRegex = (Boolean) changeEvent.getNewValue();
      frame.startSequenceFilter();
    } else if (changeEvent.getPropertyName().equals("sequence.maxTransactions")) {
      // The sequence navigator's source must be a node list; its maximum size becomes the new
      // integer value.
      AbstractNodeList nodeList = (AbstractNodeList) frame.sequenceNav.getSource();
      nodeList.setMaxSize(((Integer) changeEvent.getNewValue()).intValue());
    }
  }
}
