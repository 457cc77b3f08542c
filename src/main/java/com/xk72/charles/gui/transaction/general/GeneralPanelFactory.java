/*
 * Shows one transaction as a two-column tree table of named rows, with groups under Timing and
 * Size. The constructor builds the rows once. setNodes fills their values from the first selected
 * transaction and fires a structure change, and refresh or an empty selection blanks them. Failure
 * is the only row added and removed at run time: it sits just after Status while the transaction
 * holds an exception and is detached otherwise. Times of zero count as not yet known and show as a
 * dash.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.PercentFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel2;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Overview of one transaction: URL, status, addresses, timing and sizes, plus a failure row while
 * the transaction has an exception.
 */
public class GeneralPanelFactory extends TransactionDetailBase {
  /**
   * Shown for any value that is absent or not yet known.
   */
  private static final String NONE = "-";

  /**
   * The model wraps this root, so adding or removing its children must be followed by
   * fireStructureChanged.
   */
  private DefaultTreeTableNode root = new DefaultTreeTableNode();
  private TreeTableModel model = new TreeTableModel(root);
  private DefaultTreeTableNode urlNode;
  private DefaultTreeTableNode statusNode;
  /**
   * Kept out of the tree until a transaction with an exception is shown.
   */
  private DefaultTreeTableNode failureNode;
  private DefaultTreeTableNode responseCodeNode;
  private DefaultTreeTableNode protocolNode;
  private DefaultTreeTableNode methodNode;
  private DefaultTreeTableNode contentTypeNode;
  private DefaultTreeTableNode clientAddressNode;
  private DefaultTreeTableNode remoteAddressNode;
  private DefaultTreeTableNode timingNode;
  private DefaultTreeTableNode requestStartNode;
  private DefaultTreeTableNode requestEndNode;
  private DefaultTreeTableNode responseStartNode;
  private DefaultTreeTableNode responseEndNode;
  private DefaultTreeTableNode durationNode;
  private DefaultTreeTableNode requestDurationNode;
  private DefaultTreeTableNode responseDurationNode;
  private DefaultTreeTableNode speedNode;
  private DefaultTreeTableNode sizeNode;
  private DefaultTreeTableNode requestHeaderNode;
  private DefaultTreeTableNode requestBodyNode;
  private DefaultTreeTableNode responseHeaderNode;
  private DefaultTreeTableNode responseBodyNode;
  private DefaultTreeTableNode requestCompressionNode;
  private DefaultTreeTableNode responseCompressionNode;

  /**
   * Rows appear in the order they are added here; the Failure row is created but not attached.
   */
  public GeneralPanelFactory() {
    model.addColumn("Name");
    model.addColumn("Value", String.class);

    root.add(urlNode = new DefaultTreeTableNode("URL"));
    root.add(statusNode = new DefaultTreeTableNode("Status"));
    failureNode = new DefaultTreeTableNode("Failure");
    root.add(responseCodeNode = new DefaultTreeTableNode("Response Code"));
    root.add(protocolNode = new DefaultTreeTableNode("Protocol"));
    root.add(methodNode = new DefaultTreeTableNode("Method"));
    root.add(contentTypeNode = new DefaultTreeTableNode("Content-Type"));
    root.add(clientAddressNode = new DefaultTreeTableNode("Client Address"));
    root.add(remoteAddressNode = new DefaultTreeTableNode("Remote Address"));
    root.add(timingNode = new DefaultTreeTableNode("Timing"));
    timingNode.add(requestStartNode = new DefaultTreeTableNode("Request Start Time"));
    timingNode.add(requestEndNode = new DefaultTreeTableNode("Request End Time"));
    timingNode.add(responseStartNode = new DefaultTreeTableNode("Response Start Time"));
    timingNode.add(responseEndNode = new DefaultTreeTableNode("Response End Time"));
    timingNode.add(durationNode = new DefaultTreeTableNode("Duration"));
    timingNode.add(requestDurationNode = new DefaultTreeTableNode("Request"));
    timingNode.add(responseDurationNode = new DefaultTreeTableNode("Response"));
    timingNode.add(speedNode = new DefaultTreeTableNode("Speed"));
    root.add(sizeNode = new DefaultTreeTableNode("Size"));
    sizeNode.add(requestHeaderNode = new DefaultTreeTableNode("Request Header"));
    sizeNode.add(requestBodyNode = new DefaultTreeTableNode("Request Body"));
    sizeNode.add(responseHeaderNode = new DefaultTreeTableNode("Response Header"));
    sizeNode.add(responseBodyNode = new DefaultTreeTableNode("Response Body"));
    sizeNode.add(requestCompressionNode = new DefaultTreeTableNode("Request Compression"));
    sizeNode.add(responseCompressionNode = new DefaultTreeTableNode("Response Compression"));
  }

  public final TreeTableModel2 createTreeTableModel() {
    return model;
  }

  /**
   * A short text for a failed transaction's exception.
   */
  public static String describeFailure(Exception e) {
    // Four network errors get a fixed prefix before their message, e.g. an UnknownHostException
    // with message foo becomes "Unknown host: foo".
    if (e instanceof UnknownHostException) {
      return "Unknown host: " + e.getMessage();
    } else if (e instanceof ConnectException) {
      return "Connection refused: " + e.getMessage();
    } else if (e instanceof NoRouteToHostException) {
      return "No route to host: " + e.getMessage();
    } else if (e instanceof SocketTimeoutException) {
      return "Timed out: " + e.getMessage();
    }
    // Any other exception shows its simple class name, e.g. java.io.EOFException gives
    // EOFException, followed by its message when there is one.
    String name = e.getClass().getName();
    name = name.substring(name.lastIndexOf('.') + 1);
    return e.getMessage() != null ? name + ": " + e.getMessage() : name;
  }

  /**
   * A zero timestamp means that moment has not been reached.
   */
  private String time(long t) {
    return t != 0L ? formatTime(new Date(t)) : NONE;
  }

  /**
   * If either end is zero the result is a dash; otherwise from 1000 to 1250 formats a span of 250
   * milliseconds.
   */
  private static String duration(long from, long to) {
    return from != 0L && to != 0L ? PercentFormatter.formatDuration(to - from) : NONE;
  }

  /**
   * Only the first node is shown; it must be a Transaction or carry one. Null clears the rows.
   */
  public void setNodes(ModelNode[] nodes) {
    Transaction t = null;
    if (nodes != null && nodes.length > 0) {
      // A TransactionSource is unwrapped to its transaction; a null source is then treated like no
      // selection.
      t = nodes[0] instanceof TransactionSource ? ((TransactionSource) nodes[0]).getSource() : (Transaction) nodes[0];
    }
    if (t == null) {
      // Blanks every value, including the group rows, and detaches the Failure row, so the next
      // transaction starts from the fixed layout.
      clearValues(root);
      if (root.contains(failureNode)) {
        root.remove(root.indexOf(failureNode));
      }
      model.fireStructureChanged();
      return;
    }

    urlNode.setValue(t.toString());
    statusNode.setValue(Transaction.statusDescription(t.getStatus()));
    // Response code and content type come from the response header, so both show a dash until a
    // response header exists.
    responseCodeNode.setValue(t.getResponseHeader() != null ? String.valueOf(t.getResponseStatus()) : NONE);
    // The protocol version is preferred; the bare protocol is used when no version was recorded.
    protocolNode.setValue(t.getProtocolVersion() != null ? t.getProtocolVersion() : t.getProtocol());
    methodNode.setValue(t.getMethod());
    contentTypeNode.setValue(t.getResponseHeader() != null ? ContentTypes.getContentType(t.getResponseHeader()) : NONE);
    clientAddressNode.setValue(t.getClientAddress() != null ? t.getClientAddress().toString() : NONE);
    remoteAddressNode.setValue(t.getRemoteAddress() != null ? t.getRemoteAddress().toString() : NONE);

    requestStartNode.setValue(time(t.getStartTime()));
    requestEndNode.setValue(time(t.getRequestTime()));
    responseStartNode.setValue(time(t.getResponseTime()));
    responseEndNode.setValue(time(t.getEndTime()));
    // The three durations pair start with end, start with request end, and response start with
    // end.
    durationNode.setValue(duration(t.getStartTime(), t.getEndTime()));
    requestDurationNode.setValue(duration(t.getStartTime(), t.getRequestTime()));
    responseDurationNode.setValue(duration(t.getResponseTime(), t.getEndTime()));
    // Speed divides request plus response bytes by the elapsed time, e.g. 3000 bytes over 1500 ms.
    // It is computed only when both times are set and end is later than start, so the divisor is
    // positive.
    speedNode.setValue(t.getEndTime() != 0L && t.getStartTime() != 0L && t.getEndTime() > t.getStartTime()
        ? formatter.formatTransferRate(t.getTotalRequestSize() + t.getTotalResponseSize(), t.getEndTime() - t.getStartTime()) : NONE);

    requestHeaderNode.setValue(formatter.formatBytesWithCount(t.getRequestHeaderSize()));
    requestBodyNode.setValue(formatter.formatBytesWithCount(t.getRequestSize()));
    responseHeaderNode.setValue(formatter.formatBytesWithCount(t.getResponseHeaderSize()));
    responseBodyNode.setValue(formatter.formatBytesWithCount(t.getResponseSize()));
    // Each compression row compares a body's transferred size with its decoded size.
    requestCompressionNode.setValue(formatRatio(t.getRequestSize(), t.getDecodedRequestSize()));
    responseCompressionNode.setValue(formatRatio(t.getResponseSize(), t.getDecodedResponseSize()));

    // the failure row is only shown while the transaction has an exception
    if (t.getException() != null) {
      failureNode.setValue(describeFailure(t.getException()));
      if (!root.contains(failureNode)) {
        // Inserted right after Status, and only once, because contains is checked first.
        root.insertChildAfter(failureNode, statusNode);
      }
    } else if (root.contains(failureNode)) {
      root.remove(root.indexOf(failureNode));
    }

    // Rows may have been added or removed, so a full structure change is fired.
    model.fireStructureChanged();
  }

  /**
   * Recurses depth-first, so nested rows under Timing and Size are blanked as well.
   */
  private static void clearValues(DefaultTreeTableNode node) {
    node.setValue(null);
    for (int i = 0; i < node.getChildCount(); i++) {
      clearValues((DefaultTreeTableNode) node.getChildAt(i));
    }
  }

  /**
   * Clears the view, the same as selecting nothing.
   */
  public void refresh() {
    setNodes(null);
  }
}
