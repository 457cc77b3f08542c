/*
 * Re-applies the frame's orientation whenever any watched property changes, ignoring which
 * property changed and its new value.
 */
package com.xk72.charles.gui.session;

import com.xk72.lib.AbstractWeakPropertyListener;

import java.beans.PropertyChangeEvent;

final class FrameRefreshListener extends AbstractWeakPropertyListener {
  FrameRefreshListener(AbstractSessionFrame paramAbstractSessionFrame) {
    super(paramAbstractSessionFrame);
  }

  private static void refreshFrame(AbstractSessionFrame frame) {
    frame.applyOrientation();
  }

  public final void onPropertyChange(Object object, PropertyChangeEvent changeEvent) {
    // The object argument is the frame given at construction.
    AbstractSessionFrame frame = (AbstractSessionFrame) object;
    refreshFrame(frame);
  }
}
