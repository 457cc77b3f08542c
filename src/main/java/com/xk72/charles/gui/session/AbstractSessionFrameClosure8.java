/*
 * Clear-session action bound to one frame: clearing empties that frame, and the title it reports
 * is the frame's own title.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.session.actions.ClearSessionAction;

class AbstractSessionFrameClosure8 extends ClearSessionAction {
  final AbstractSessionFrame frame;

  AbstractSessionFrameClosure8(AbstractSessionFrame paramAbstractSessionFrame) {
	  this.frame= paramAbstractSessionFrame;
  }

  protected void clear() {
    frame.clear();
  }

	protected String getTitle() {
		return frame.getTitle();
	}
}
