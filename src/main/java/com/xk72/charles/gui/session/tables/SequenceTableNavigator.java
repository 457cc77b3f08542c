package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.TableNavigator;

/**
 * Navigator over the sequence table.
 */
public final class SequenceTableNavigator extends TableNavigator {
  public SequenceTableNavigator(SequenceTableModel model) {
    super(model);
  }
}
