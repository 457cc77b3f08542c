/*
 * Wraps a swappable Action so listeners and callers stay bound to one object while the action
 * behind it changes. Enabled state, setEnabled and actionPerformed go to the delegate, and
 * getValue prefers a non-null delegate value over values stored with putValue. Delegate property
 * changes are re-fired with this wrapper as source, and setDelegate fires enabled, name and
 * short-description events.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.EventListenerList;

public final class DelegatingAction implements PropertyChangeListener, Action {

    private DelegatingAction(Action delegate) {
        this(null, delegate);
    }

    private DelegatingAction(String name) {
        this(name, null, null, null);
    }

    private DelegatingAction(String name, Action delegate) {
        this(null, delegate, null, null);
    }

    public DelegatingAction(String name, String shortDescription) {
        this(name, null, null, shortDescription);
    }

    private DelegatingAction(String name, Icon smallIcon) {
        this(name, null, smallIcon, null);
    }

    private DelegatingAction(String name, Icon smallIcon, String shortDescription) {
        this(name, null, smallIcon, shortDescription);
    }

    private DelegatingAction(String name, Action delegate, Icon smallIcon) {
        this(name, delegate, smallIcon, null);
    }

    /**
     * Field initializers run before this body, so the values map already exists for the putValue
     * calls.
     */
    private DelegatingAction(String name, Action delegate, Icon smallIcon, String shortDescription) {
        putValue(Action.NAME, name);
        this.delegate = delegate;
        putValue(Action.SMALL_ICON, smallIcon);
        putValue(Action.SHORT_DESCRIPTION, shortDescription);
        if (delegate != null)
            delegate.addPropertyChangeListener(this);
    }

    public final boolean isEnabled() {
        // With no delegate the wrapper reports disabled, and setEnabled is ignored.
        if (delegate != null) return delegate.isEnabled();
        else return false;
    }

    public final void actionPerformed(ActionEvent e) {
        if(delegate!=null) delegate.actionPerformed(e);
    }

    public final void putValue(String key, Object value) {
        values.put(key, value);
    }

    public final Object getValue(String key) {
        return lookupValue(key, delegate);
    }

    /**
     * The delegate is a parameter so setDelegate can ask what the old delegate gave; a null from
     * the delegate falls back to the local map.
     */
    private Object lookupValue(String key, Action delegate) {
        Object ret;
        if (delegate != null && (ret = delegate.getValue(key)) != null) return ret;
        else return values.get(key);
    }

    public final void setEnabled(boolean b) {
        if (delegate != null) delegate.setEnabled(b);

    }

    private Action getDelegate() {
        return delegate;
    }

    /**
     * Moves the listener to the new delegate, then reports changes; null to null returns with no
     * events. Example: null to an enabled action fires enabled false to true, enabled to disabled
     * fires true to false, and enabled to enabled fires no enabled event.
     */
    public final void setDelegate(Action newDelegate) {
        Action oldDelegate;
        if ((oldDelegate = delegate) != null)
            oldDelegate.removePropertyChangeListener(this);
        delegate = newDelegate;
        if (newDelegate != null)
            newDelegate.addPropertyChangeListener(this);
        else if (oldDelegate == null) return;

        if (newDelegate == null || oldDelegate == null || (newDelegate.isEnabled() != oldDelegate.isEnabled()))
            firePropertyChange(new PropertyChangeEvent(this, "enabled", oldDelegate != null ? new Boolean(oldDelegate.isEnabled()) : Boolean.FALSE, newDelegate != null ? new Boolean(newDelegate.isEnabled()) : Boolean.FALSE));
        // These fire even when the value is unchanged, since firePropertyChange makes no equality
        // check.
        fireValueChanged(Action.NAME, oldDelegate);
        fireValueChanged(Action.SHORT_DESCRIPTION, oldDelegate);
    }

    private void fireValueChanged(String key, Action oldDelegate) {
        firePropertyChange(new PropertyChangeEvent(this, key, lookupValue(key, oldDelegate), getValue(key)));
    }

    public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // Created lazily on the first add.
        if (listenerList == null)
            listenerList = new EventListenerList();
        listenerList.add(PropertyChangeListener.class, listener);
    }

    public final synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        listenerList.remove(PropertyChangeListener.class, listener);
    }

    private void firePropertyChange(PropertyChangeEvent event) {
        if (listenerList == null)
            return;

        Object listeners[] = listenerList.getListenerList();

        // EventListenerList keeps class and listener in alternating slots, so stepping by two from
        // the end visits each listener, newest first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PropertyChangeListener.class) {
                PropertyChangeListener listener = (PropertyChangeListener) listeners[i + 1];
                listener.propertyChange(event);
            }
        }
    }

    public final void propertyChange(PropertyChangeEvent e) {
        // Re-issued with this wrapper as source so listeners see the wrapper rather than the
        // delegate.
        PropertyChangeEvent newEvent = new PropertyChangeEvent(this, e.getPropertyName(), e.getOldValue(), e.getNewValue());
        firePropertyChange(newEvent);
    }

    private Map values = new HashMap();
    private Action delegate;
    private EventListenerList listenerList = null;
}
