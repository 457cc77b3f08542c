/*
 * Moves keyboard focus to the viewer's text area and selects the hit's start-to-end character
 * range; TextBodyViewer.selectMatch queues it on the Swing event thread.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.SearchHit;

final class SelectMatchTask implements Runnable {
  private SearchHit match;
  private TextBodyViewer viewer;

  SelectMatchTask(TextBodyViewer viewer, SearchHit match) {
    this.viewer = viewer;
    this.match = match;
  }

  public final void run() {
    viewer.textArea.grabFocus();
    viewer.textArea.select(match.getStart(), match.getEnd());
  }
}
