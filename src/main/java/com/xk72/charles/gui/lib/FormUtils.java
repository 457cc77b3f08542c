/*
 * Two roles share this class. Its static helpers build titled borders, read-only wrapping text
 * areas and MigLayout managers for forms. An instance built with the int constructor keeps a list
 * of ChildWindow frames shown in one panel: nothing, the lone frame placed directly in the centre,
 * or every frame as a tab once there are two or more. addFrame and removeFrame change the list and
 * call updateLayout, which rebuilds the panel only when that count class changes, and they notify
 * the registered change and container listeners.
 */
package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class FormUtils {

    /**
     * Layout states stored in layoutState and derived from the frame count by updateLayout.
     */
    private static final int STATE_EMPTY = 0;
    private static final int STATE_SINGLE = 1;
    private static final int STATE_TABBED = 2;
    JPanel panel;
    JTabbedPane tabbedPane;
    /**
     * Set to STATE_EMPTY before the first updateLayout, so the empty list built by the constructor
     * needs no rebuild.
     */
    int layoutState;
    /**
     * ChildWindow entries in the order they were added; getFrames returns this list itself, not a
     * copy.
     */
    List frames;
    /**
     * Index into frames of the selected frame, or -1 when there are none.
     */
    int selectedIndex;
    /**
     * Created on first use by fireStateChanged and reused for every later notification.
     */
    transient ChangeEvent changeEvent;
    protected EventListenerList listenerList;
    PropertyChangeListener frameListener;
    /**
     * Cached Class keys for listenerList, filled on first use from an empty array's component
     * type, which equals ChangeListener or ContainerListener.
     */
    static Class changeListenerClass;
    static Class containerListenerClass;

    public FormUtils() {
    }

    public static TitledBorder createTitledBorder(String title) {
        TitledBorder border = new TitledBorder(title);
        return border;
    }

    private static JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    /**
     * Goes through FormUtils$MyJTextArea, which reports a fixed preferred width of 500 pixels
     * whatever the text length.
     */
    public static JTextArea createWrappedTextArea(String text) {
        return createTextArea(text, 500);
    }

    public static JTextArea createTextArea(String text, int preferredWidth) {
        return styleTextArea(new FormUtils$MyJTextArea(text, preferredWidth));
    }

    public static JTextArea createStyledTextArea(String text) {
        JTextArea textArea = new FormUtilsClosure(text);
        return styleTextArea(textArea);
    }

    public static JTextArea createBoldTextArea(String text) {
        JTextArea textArea = new FormUtilsClosure2(text);
        return styleTextArea(textArea);
    }

    public static JTextArea createCustomTextArea(String text) {
        JTextArea textArea = new FormUtilsClosure3(text);
        return styleTextArea(textArea);
    }

    /**
     * Word-wrapped, read-only and non-opaque with no background of its own, so the area paints no
     * background and reads like a multi-line label on its parent.
     */
    private static JTextArea styleTextArea(JTextArea textArea) {
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        textArea.setBackground(null);
        textArea.setOpaque(false);
        return textArea;
    }

    public static LayoutManager createFillLayout() {
        return createMigLayout(null, false, true);
    }

    public static LayoutManager createWrapLayout() {
        return createMigLayout(null, false, false);
    }

    public static LayoutManager createInsetLayout() {
        return createInsetMigLayout(null, false, false);
    }

    public static LayoutManager createInsetFillLayout() {
        return createInsetMigLayout(null, false, true);
    }

    public static LayoutManager createWideLayout() {
        String width = "500lp";
        return createMigLayout(width, false, false);
    }

    private static LayoutManager createStretchLayout(String s) {
        return createMigLayout(s, false, false);
    }

    private static LayoutManager createPlainInsetLayout() {
        return createInsetMigLayout(null, false, false);
    }

    private static LayoutManager createFlowRowLayout(String s, boolean b) {
        return createMigLayout(s, b, false);
    }

    /**
     * Builds a one-column MigLayout that wraps after each component and fills the width. s is
     * placed before the column constraint, and b picks a related ("r") rather than an unrelated
     * ("u") row gap. E.g. ("500lp", false, true) gives "wrap,fillx,filly", "[500lp,fill,grow]" and
     * "[]u[]".
     */
    public static LayoutManager createMigLayout(String s, boolean b, boolean fillHeight) {
        return new MigLayout(
            "wrap,fillx" + (fillHeight ? ",filly" : ""),
            "[" + (s == null ? "" : s + ",") + "fill,grow]",
            "[]" + (b ? "r" : "u") + "[]");
    }

    public static LayoutManager createGapLayout(String s, boolean b) {
        return createInsetMigLayout(null, true, false);
    }

    /**
     * Same constraints as createMigLayout plus "ins 0", so the container adds no insets around its
     * components.
     */
    public static LayoutManager createInsetMigLayout(String s, boolean b, boolean fillHeight) {
        return new MigLayout(
            "wrap,fillx" + (fillHeight ? ",filly" : "") + ",ins 0",
            "[" + (s == null ? "" : s + ",") + "fill,grow]",
            "[]" + (b ? "r" : "u") + "[]");
    }

    /**
     * Builds the frame host: an empty BorderLayout panel and a tabbed pane whose mouse, container
     * and change listeners call back into this object.
     */
    public FormUtils(int i) {
        layoutState = 0;
        frames = new ArrayList();
        listenerList = new EventListenerList();
        frameListener = new FormUtilsFrameListener(this);
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        tabbedPane = new TabbedDesktopPane$MyJTabbedPane(1);
        tabbedPane.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
        tabbedPane.addMouseListener(new FormUtilsTabMouseListener(this));
        
        tabbedPane.addContainerListener(new FormUtilsTabContainerListener(this, tabbedPane));
        tabbedPane.addChangeListener(new FormUtilsTabChangeListener(this));
        updateLayout();
    }

    public JComponent getPanel() {
        return panel;
    }

    /**
     * Maps the frame count to a state (0 to EMPTY, 1 to SINGLE, 2 or more to TABBED) and rebuilds
     * only when the state changes. E.g. going from 2 to 3 frames stays TABBED and leaves the tabs
     * untouched, which is why addFrame adds the new tab itself. Going from 1 to 2 clears the panel
     * and adds every frame as a tab.
     */
    final void updateLayout() {
        int i = frames.size();
        int j;

        if (i == 0) {
            j = STATE_EMPTY;
        } else if (i == 1) {
            j = STATE_SINGLE;
        } else {
            j = STATE_TABBED;
        }

        if (layoutState != j) {
            panel.removeAll();
            tabbedPane.removeAll();
            layoutState = j;
            // Each rebuild resets the selection to -1 when empty and to the first frame otherwise,
            // and setSelectedIndex fires a change event.
            switch (layoutState) {
                default:
                    break;

                case STATE_EMPTY: // 0
                    setSelectedIndex(-1);
                    break;

                case STATE_SINGLE: // 1
                    panel.add((Component) frames.get(0), "Center");
                    setSelectedIndex(0);
                    break;

                case STATE_TABBED: // 2
                    for (Iterator iterator = frames.iterator(); iterator.hasNext();) {
                        Component component = (Component) iterator.next();
                        tabbedPane.add(component);
                    }

                    setSelectedIndex(0);
                    panel.add(tabbedPane, "Center");
                    break;
            }

            panel.validate();
            panel.repaint();
        }
    }

    /**
     * Returns null when selectedIndex is out of range, such as -1 after the last frame is removed.
     */
    public Component getSelectedFrameComponent() {
        if (selectedIndex >= 0 && selectedIndex < frames.size()) {
            return (Component) frames.get(selectedIndex);
        } else {
            return null;
        }
    }

    public List getFrames() {
        return frames;
    }

    public void addContainerListener(ContainerListener containerListener) {
        listenerList.add(containerListenerClass != null ? containerListenerClass : (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()), containerListener);
    }

    public void removeContainerListener(ContainerListener containerListener) {
        listenerList.remove(containerListenerClass != null ? containerListenerClass : (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()), containerListener);
    }

    /**
     * If setClosed(false) is vetoed, the frame stays out of the list and no event fires.
     */
    public void addFrame(ChildWindow jtableframe) {
        try {
            jtableframe.setClosed(false);
        } catch (PropertyVetoException e) {
            return;
        }
        frames.add(jtableframe);
        jtableframe.addPropertyChangeListener(frameListener);
        // This check runs before updateLayout, so the tab is added here only when the pane is
        // already tabbed; a switch into TABBED adds all tabs during the rebuild.
        if (layoutState == STATE_TABBED) {
            tabbedPane.add(jtableframe.getComponent());
        }
        updateLayout();
        fireComponentAdded(jtableframe.getComponent());
    }

    public void removeFrame(ChildWindow jtableframe) {
        // Removing a frame that is not in the list prints a message and a stack trace to standard
        // error and changes nothing else.
        boolean flag = frames.remove(jtableframe);
        if (flag) {
            if (layoutState == STATE_TABBED) {
                tabbedPane.remove(jtableframe.getComponent());
            }
            jtableframe.removePropertyChangeListener(frameListener);
            updateLayout();
            fireComponentRemoved(jtableframe.getComponent());
            fireStateChanged();
        } else {
            System.err.println("Tried to remove already removed frame: " + jtableframe);
            Thread.dumpStack();
        }
    }

    public void removeOtherFrames(ChildWindow jtableframe) {
        // Walks from the end so that removing index i does not shift the entries still to be
        // visited.
        for (int i = frames.size() - 1; i >= 0; i--) {
            ChildWindow jtableframe1 = (ChildWindow) frames.get(i);
            if (jtableframe1 != jtableframe) {
                removeFrame(jtableframe1);
            }
        }
    }

    public void removeAllFrames() {
        for (int i = frames.size() - 1; i >= 0; i--) {
            ChildWindow jtableframe = (ChildWindow) frames.get(i);
            removeFrame(jtableframe);
        }
    }

    public void validatePanel() {
        panel.validate();
    }

    /**
     * Acts only when tabbed; with one frame there is nothing to choose between.
     */
    public void selectFrame(ChildWindow jtableframe) {
        if (layoutState == STATE_TABBED) {
            tabbedPane.setSelectedComponent(jtableframe.getComponent());
            fireStateChanged();
        }
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
        fireStateChanged();
    }

    public void addChangeListener(ChangeListener changeListener) {
        listenerList.add(changeListenerClass != null ? changeListenerClass : (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()), changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        listenerList.remove(changeListenerClass != null ? changeListenerClass : (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()), changeListener);
    }

    protected void fireStateChanged() {
        // EventListenerList stores class and listener pairs, so the loop steps by two from the
        // last pair and notifies the most recently added listener first.
        Object aobj[] = listenerList.getListenerList();
        for (int i = aobj.length - 2; i >= 0; i -= 2)
            if (aobj[i] == (changeListenerClass != null ? changeListenerClass : (changeListenerClass = (new ChangeListener[0]).getClass().getComponentType()))) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) aobj[i + 1]).stateChanged(changeEvent);
            }

    }

    protected void fireComponentAdded(Component component) {
        Object aobj[] = listenerList.getListenerList();
        for (int i = aobj.length - 2; i >= 0; i -= 2) {
            if (aobj[i] == (containerListenerClass != null ? containerListenerClass : (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()))){
                // Each container event names the panel as its source and is built anew for each
                // listener.
                ContainerEvent containerevent = new ContainerEvent(panel, ContainerEvent.COMPONENT_ADDED, component);
                ((ContainerListener) aobj[i + 1]).componentAdded(containerevent);
            }
        }
    }

    protected void fireComponentRemoved(Component component) {
        Object aobj[] = listenerList.getListenerList();
        for (int i = aobj.length - 2; i >= 0; i -= 2) {
            if (aobj[i] == (containerListenerClass != null ? containerListenerClass : (containerListenerClass = (new ContainerListener[0]).getClass().getComponentType()))) {
                ContainerEvent containerevent = new ContainerEvent(panel, ContainerEvent.COMPONENT_REMOVED, component);
                ((ContainerListener) aobj[i + 1]).componentRemoved(containerevent);
            }
        }

    }
}
