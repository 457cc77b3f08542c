/*
 * Request breakpoint editor: builds an editable request panel from the request header and body
 * editors and adds it as an "Edit" tab after the general tab.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.export.PcapReader;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.RequestPanel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class RequestViewPanel
  extends BreakpointViewPanel
{
  public RequestViewPanel(NodeSelector selector)
  {
    super(selector);

    List editors;

    editors = PcapReader.createRequestHeaderEditors();

    // The first header editor is passed as the initial view, so createRequestHeaderEditors must
    // return at least one editor or get(0) throws.
    this.requestCombinedViewer = new RequestPanel(editors, PcapReader.createRequestBodyEditors(), (TransactionViewer)editors.get(0));
    this.requestCombinedViewer.setLoaded(true);

    // The tab title is "Edit " plus the panel's own title.
    tabbedPane.add(requestCombinedViewer.getView(), "Edit " + requestCombinedViewer.getTitle());
  }
}
