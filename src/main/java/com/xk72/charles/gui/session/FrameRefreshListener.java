package com.xk72.charles.gui.session;

import com.xk72.lib.TargetPropertyChangeListener;

import java.beans.PropertyChangeEvent;

/**
 * Refreshes the frame's view on any property change.
 */
final class FrameRefreshListener extends TargetPropertyChangeListener {
  FrameRefreshListener(AbstractSessionFrame paramAbstractSessionFrame) {
    super(paramAbstractSessionFrame);
  }

  private static void refreshFrame(AbstractSessionFrame frame) {
    frame.refreshView();
  }

  public final void targetPropertyChange(Object object, PropertyChangeEvent changeEvent) {
    AbstractSessionFrame frame = (AbstractSessionFrame) object;
    refreshFrame(frame);
  }
}
