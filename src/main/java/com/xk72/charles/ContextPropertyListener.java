/*
 * Forwards every property change event to the context's handlePropertyChange and drops the event
 * details. The context therefore reacts the same way to any change.
 */
package com.xk72.charles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ContextPropertyListener
implements PropertyChangeListener {
    private CharlesContext context;

    ContextPropertyListener(CharlesContext charlesContext) {
        this.context = charlesContext;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        this.context.handlePropertyChange();
    }
}
