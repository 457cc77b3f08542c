/*
 * Callback interface for child additions, child removals and changes to a model node.
 */
package com.xk72.charles.model;

import java.util.EventListener;

public interface ModelListener extends EventListener {

  void modelChildAdded(ModelEvent e);

  void modelChildRemoved(ModelEvent e);

  void modelChanged(ModelEvent e);

}
