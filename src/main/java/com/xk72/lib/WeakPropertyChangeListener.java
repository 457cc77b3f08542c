/*
 * Forwards property change events to a listener held only through a weak reference. Once that
 * listener has been garbage collected, the next event makes this wrapper unregister itself from
 * the event's source by reflection.
 */
package com.xk72.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * General purpose weak PropertyChangeListener wrapper.
 */
public final class WeakPropertyChangeListener implements PropertyChangeListener {

   /**
    * Holding the listener weakly means a source that keeps this wrapper registered doesn't keep
    * the real listener reachable.
    */
   private WeakReference listenerRef;

   public WeakPropertyChangeListener(PropertyChangeListener listener) {
      super();
      listenerRef = new WeakReference(listener);
   }

   public final void propertyChange(PropertyChangeEvent evt) {
      PropertyChangeListener listener = (PropertyChangeListener) listenerRef.get();
      if (listener != null) {
         listener.propertyChange(evt);
      } else {
         // GC'd -- detach this listener
         Object eventSource = evt.getSource();
         detach(eventSource);
      }
   }

   /**
    * Looks up a public removePropertyChangeListener(PropertyChangeListener) on the source's class.
    * Any exception, such as a null source or no such method, is swallowed, and the wrapper then
    * stays registered.
    */
   private void detach(Object target) {
      try {
         Class c = target.getClass();
         Method method = c.getMethod("removePropertyChangeListener", new Class[] { PropertyChangeListener.class });
         method.invoke(target, new Object[] { this });
      } catch (Exception e) {
         // noop
      }
   }
}
