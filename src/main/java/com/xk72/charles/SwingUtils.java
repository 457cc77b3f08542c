package com.xk72.charles;

import javax.swing.JTabbedPane;

public final class SwingUtils {
    private SwingUtils() {
    }

    /**
     * Tabs that do not fit stay on one row and scroll, rather than wrapping onto more rows.
     */
    public static void styleTabbedPane(JTabbedPane tabbedPane) {
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    }

    /**
     * A second name for styleTabbedPane; both apply the same style.
     */
    public static void configureTabbedPane(JTabbedPane tabbedPane) {
        styleTabbedPane(tabbedPane);
    }
}
