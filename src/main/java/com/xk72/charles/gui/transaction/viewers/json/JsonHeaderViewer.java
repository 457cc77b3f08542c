/*
 * Shows the JSON carried in a message's X-JSON header as a tree. canView accepts the message only
 * when that header parses as a JSON object once an outer pair of parentheses is removed.
 * computeResult strips the parentheses in the same way and builds the tree from the result.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHeaderViewer extends AbstractJSONTreeViewer {
  private static final String HEADER_NAME = "X-JSON";

  public final boolean canView(Transaction transaction, int message) {
    Fields headers = getHeaders(transaction, message);

    if (headers == null) {
      return false;
    }

    if (headers.getField(HEADER_NAME) != null) {
      try {
        final String json = headers.getField(HEADER_NAME);
        // Only a JSON object is accepted here; a header holding an array fails this check.
        JSONObject jsonObject = new JSONObject(stripComments(json));
        return true;
      } catch (JSONException je) {
        return false;
      }
    } else {
      return false;
    }
  }

  public final String getTitle() {
    return "JSON Header";
  }

  public final ViewerResult computeResult(Transaction transaction, int message) {
    Fields headers = getHeaders(transaction, message);

    if (headers != null) {
      final String json = headers.getField(HEADER_NAME);
      // Relies on canView having confirmed the header exists, since stripComments calls trim on
      // the value.
      return createTreeViewer(transaction, stripComments(json));
    } else {
      return null;
    }
  }

  /**
   * Trims the value and removes one enclosing pair of parentheses, so ({"a":1}) becomes {"a":1};
   * other text is returned trimmed and otherwise unchanged.
   */
  private static String stripComments(final String json) {
    String strippedJson = json.trim();
    if (strippedJson.startsWith("(") && strippedJson.endsWith(")")) {
      strippedJson = strippedJson.substring(1, strippedJson.length() - 1);
    }

    return strippedJson;
  }
}
