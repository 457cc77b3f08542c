/*
 * Response breakpoint editor: it shows the request through viewers only and the response through
 * an editable panel built from a fixed list of header and body editors. The tabs end up in the
 * order general, request, then "Edit" response. The request panel still counts for finish, clear
 * and doView, because the base class calls requestCombinedViewer for every breakpoint type.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.export.PcapReader;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.gui.transaction.RequestPanel;
import com.xk72.charles.gui.transaction.ResponsePanel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.editors.AuthHeadersEditor;
import com.xk72.charles.gui.transaction.editors.HeadersEditor;
import com.xk72.charles.gui.transaction.editors.HtmlEditor;
import com.xk72.charles.gui.transaction.editors.TextBodyEditor;
import com.xk72.charles.gui.transaction.editors.RawEditor;
import com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor;
import com.xk72.charles.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.xk72.charles.gui.transaction.editors.urlencoded.URLEncodedBodyEditor;
import com.xk72.charles.gui.transaction.viewers.gen.XmlBodyViewer;

import java.util.ArrayList;
import java.util.List;

public final class ResponseViewPanel
  extends BreakpointViewPanel
{
  public ResponseViewPanel(NodeSelector selector)
  {
    super(selector);

    // The request side uses viewers rather than editors, because only the response is edited at
    // this stop.
    requestCombinedViewer = new RequestPanel(PcapReader.createRequestHeaderViewers(), PcapReader.createRequestBodyViewers());

    List headerEditors = new ArrayList();
    headerEditors.add(new HeadersEditor());
    headerEditors.add(new AuthHeadersEditor());

    // The order of this list is the order in which the body editors are offered.
    List bodyEditors = new ArrayList();
    bodyEditors.add(new TextBodyEditor());
    bodyEditors.add(new URLEncodedBodyEditor());
    bodyEditors.add(new MultipartBodyEditor());
    bodyEditors.add(new HtmlEditor());
    bodyEditors.add(new XmlBodyViewer());
    bodyEditors.add(new AMFBodyEditor());
    bodyEditors.add(new RawEditor());

    // HeadersEditor, the first header editor, is passed as the initial view.
    this.responseCombinedViewer = new ResponsePanel(headerEditors, bodyEditors, (TransactionViewer)headerEditors.get(0));

    // Only the response panel is marked loaded here. The request panel is left in its default
    // state.
    this.responseCombinedViewer.setLoaded(true);

    // The request tab follows the general tab, and the response edit tab comes last.
    tabbedPane.add(requestCombinedViewer.getView(), requestCombinedViewer.getTitle());
    tabbedPane.add(responseCombinedViewer.getView(), "Edit " + responseCombinedViewer.getTitle());
  }
}
