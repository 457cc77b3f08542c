/*
 * Shows one JSON-RPC call as a tree of method name, parameters, and result or error. canView
 * accepts a transaction only if its request body is a JSON object with a string method member,
 * whatever message index it is asked about. computeResult needs both the request and response
 * bodies and headers. It copies method, params, result and error into a single RPCMethod inside an
 * RPCMethodList, which RpcMethodTreeModel then shows. Read or parse failures become error results.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONRPCBodyViewer extends AbstractJSONTreeViewer {
  public final String getTitle() {
    return "JSON-RPC";
  }

  public final boolean canView(Transaction transaction, int message) {
    try {
      byte[] requestBodyData = transaction.getDecodedRequestBody();

      // The superclass check is made for message index 1 regardless of the message passed in, and
      // a missing request body rules the viewer out.
      if (!super.canView(transaction, 1) || requestBodyData == null) {
        return false;
      }

      JSONObject requestJson = new JSONObject(ContentTypes.decodeText(transaction.getRequestHeader(), requestBodyData));
      // getString throws JSONException when method is absent or not a string, which makes canView
      // return false.
      String methodName = requestJson.getString("method");

      return true;
    } catch (IOException e) {
      return false;
    } catch (JSONException e) {
      return false;
    }
  }

  public final ViewerResult computeResult(Transaction transaction, int message) {
    try {
      byte[] requestBodyData = transaction.getDecodedRequestBody();
      byte[] responseBodyData = transaction.getDecodedResponseBody();

      JSONObject requestJson = null;
      JSONObject responseJson = null;

      // No request body or header means there is nothing to show, so null is returned and no error
      // appears.
      if (requestBodyData != null && transaction.getRequestHeader() != null) {
        requestJson = new JSONObject(ContentTypes.decodeText(transaction.getRequestHeader(), requestBodyData));
      } else {
        return null;
      }

      if (responseBodyData != null && transaction.getResponseHeader() != null) {
        try {
          // A response that is not a JSON object is tolerated: the method and parameters are still
          // shown, with result and error both null.
          responseJson = new JSONObject(ContentTypes.decodeText(transaction.getResponseHeader(), responseBodyData));
        } catch (JSONException je) {
          // result and error stay null
        }
      } else {
        // A missing response body or header also yields null, even though the request parsed.
        return null;
      }

      String methodName = requestJson.getString("method");
      Object params = null;
      // params is optional; without it Parameters holds null.
      if (requestJson.has("params")) {
        params = requestJson.get("params");
      }

      Object result = null;
      Object error = null;

      if (responseJson != null) {
        if (responseJson.has("result")) {
          result = responseJson.get("result");
        }

        if (responseJson.has("error")) {
          error = responseJson.get("error");
        }
      }

      RPCMethod methodCall = new RPCMethod();
      methodCall.setName(methodName);
      methodCall.setParameters(params);
      methodCall.setResult(result);
      methodCall.setFault(error);

      // The tree model expects a list, so the single call is wrapped in a one-element list.
      RPCMethodList methodList = new RPCMethodList();
      methodList.add(methodCall);

      RpcMethodTreeModel model = new RpcMethodTreeModel(methodList);
      final JTreeTable treeTable = new JTreeTable(model) {
        public void doLayout() {
          TableLayoutUtils.setColumnWidthWithPadding(this, 0, 5);
          TableLayoutUtils.fillRemainingWidth(this, 2);
          super.doLayout();
        }
      };
      treeTable.getTree().setRootVisible(false);
      treeTable.getTree().setShowsRootHandles(true);
      treeTable.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
      treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
      TableLayoutUtils.styleTable(treeTable);

      // Walks rows from last to first and also expands the three rows after each one, so nested
      // parameter and result nodes open up; JTree ignores expandRow on rows that do not exist.
      for (int k = treeTable.getTree().getRowCount() - 1; k >= 0; k--) {
        treeTable.getTree().expandRow(k);
        // Expand method, parameter & result nodes
        treeTable.getTree().expandRow(k + 3);
        treeTable.getTree().expandRow(k + 2);
        treeTable.getTree().expandRow(k + 1);
      }
      treeTable.addMouseListener(new CellValuePopupListener(2));

      return new ViewerResult(treeTable);
    } catch (IOException e) {
      return errorResult(transaction, e);
    } catch (JSONException e) {
      return errorResult(transaction, e);
    }
  }

}
