/*
 * Callback that delivers one event to one listener.
 */
package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;

public interface ListenerNotifier {
   public void notifyListener(EventListener listener, EventObject event);
}
