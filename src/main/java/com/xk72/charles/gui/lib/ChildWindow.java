/*
 * Contract for a window held in the tabbed desktop: a title and component for its tab, vetoable
 * selection and closing, and property change listeners through which its closed, selected and
 * title changes are followed.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * A window shown in the main window's tabbed desktop.
 */
public interface ChildWindow {
    public String getTitle();

    public void setSelected(boolean selected) throws PropertyVetoException;

    public void setClosed(boolean closed) throws PropertyVetoException;

    public boolean isClosed();

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public Component getComponent();
}
