/*
 * Callback interface for node additions, node removals and node changes.
 */
package com.xk72.charles.model;

import java.util.EventListener;

public interface ModelNodeListener extends EventListener {

  void onNodeAdded(ModelEvent e);

  void onNodeRemoved(ModelEvent e);

  void onNodeChanged(ModelEvent e);

}
