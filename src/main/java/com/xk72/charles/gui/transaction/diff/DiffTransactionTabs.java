/*
 * Supplies the tab controller with diff-specific content for the transaction diff frame. The
 * request and response sides each get a single DiffHeadersViewer from the viewer hooks. Both also
 * get the same four diff viewers (text, two XML, AMF) from the export hooks. onTabsUpdated tells
 * the owning frame to refresh.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.transaction.TransactionTabController;
import com.xk72.charles.gui.transaction.diff.viewers.DiffHeadersViewer;
import com.xk72.charles.gui.transaction.diff.viewers.DiffTextViewer;
import com.xk72.charles.gui.transaction.viewers.amf.DiffAMFBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XMLDiffBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlDiffViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;

final class DiffTransactionTabs extends TransactionTabController {

    private TransactionDiffViewFrame frame;

    DiffTransactionTabs(TransactionDiffViewFrame frame, JTabbedPane tabbedPane) {
        super(tabbedPane);
        this.frame = frame;
    }

    /**
     * frame is null until the constructor body assigns it, so a call arriving during
     * super(tabbedPane) is skipped rather than throwing.
     */
    protected final void onTabsUpdated() {
        if (frame != null) frame.refreshView();
    }

    protected final List getRequestViewers() {
        return Collections.singletonList(new DiffHeadersViewer());
    }

    protected final List getRequestExports() {
        // Fresh instances are built on every call, so the request and response sides never share
        // viewer objects.
        List list = new ArrayList();
        list.add(new DiffTextViewer());
        list.add(new XmlDiffViewer());
        list.add(new XMLDiffBodyViewer());
        list.add(new DiffAMFBodyViewer());
        return list;
    }

    protected final List getResponseViewers() {
        return Collections.singletonList(new DiffHeadersViewer());
    }

    protected final List getResponseExports() {
        List list = new ArrayList();
        list.add(new DiffTextViewer());
        list.add(new XmlDiffViewer());
        list.add(new XMLDiffBodyViewer());
        list.add(new DiffAMFBodyViewer());
        return list;
    }
}
