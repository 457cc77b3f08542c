package com.xk72.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Abstract class for implementing property change listeners that hold weak
 * references to their target. When a weak property change listener's target
 * gets garbage collected, the listener is detached.
 */
public abstract class AbstractWeakPropertyListener implements PropertyChangeListener {
   /**
    * A weak reference, so this listener does not keep its target from being collected.
    */
   private WeakReference listenerRef;

   public AbstractWeakPropertyListener(Object target) {
      super();
      listenerRef = new WeakReference(target);
   }

   /**
    * Called only while the target is still reachable, and given a strong reference to it.
    */
   public abstract void onPropertyChange(Object target, PropertyChangeEvent evt);

   public void propertyChange(PropertyChangeEvent evt) {
      Object target = listenerRef.get();
      if (target != null) {
         onPropertyChange(target, evt);
      } else {
         // target has been GC'd -- detach this listener
         Object eventSource = evt.getSource();
         // Detaches only when the next event arrives; until then this listener stays registered
         // with the source.
         detach(eventSource);
      }
   }

   private void detach(Object target) {
      try {
         Class c = target.getClass();
         // The source must have a public removePropertyChangeListener(PropertyChangeListener)
         // method; any failure here is ignored.
         Method method = c.getMethod("removePropertyChangeListener", new Class[] { PropertyChangeListener.class });
         method.invoke(target, new Object[] { this });
      } catch (Exception e) {
         // noop
      }
   }
}
