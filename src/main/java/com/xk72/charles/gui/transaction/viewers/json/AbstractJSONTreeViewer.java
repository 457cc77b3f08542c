/*
 * Parses JSON text into a tree-table view that JSON-based viewers share through createTreeViewer.
 * The text first loses any callback wrapper, then is parsed as an object, then as an array, then
 * as a list made by wrapping it in brackets. The parsed value feeds a JsonTreeModel inside a
 * JTreeTable with a hidden root. Any failure is turned into the viewer's error result.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CellValuePopupListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerResult;
import com.xk72.charles.model.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJSONTreeViewer extends JsonViewerBase {

  protected final ViewerResult createTreeViewer(Transaction transaction, String json) {
    try {
      // Strips a callback wrapper such as cb({...}) so the inner JSON can be parsed.
      json = unwrapJsonp(json);

      Object jsonValue = null;
      try {
        jsonValue = new JSONObject(json);
      } catch (JSONException e) {
        // root is an array
        try {
          jsonValue = new JSONArray(json);
        } catch (JSONException e2) {
          try {
            // Wrapping lets bare values parse: the text 1, 2 becomes the array [1, 2].
            jsonValue = new JSONArray("[" + json + "]");
          } catch (JSONException e3) {
            // report the original error
            throw e;
          }
        }
      }

      JsonTreeModel model = new JsonTreeModel(jsonValue);
      final JTreeTable treeTable = new JTreeTable(model) {
        // Sizes column 0 to its content plus 5 of padding and gives the remaining width to column
        // 2 before the normal layout runs.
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

      if (jsonValue instanceof JSONObject) {
        // Objects with zero or one key start fully expanded; expanding from the last row up keeps
        // the indices of rows not yet visited unchanged.
        if (((JSONObject) jsonValue).length() < 2) {
          for (int k = treeTable.getTree().getRowCount() - 1; k >= 0; k--) {
            treeTable.getTree().expandRow(k);
          }
        }
      }
      // Adds the value popup on column 2.
      treeTable.addMouseListener(new CellValuePopupListener(2));

      return new ViewerResult(treeTable);
    } catch (Exception e) {
      return errorResult(transaction, e);
    }
  }

}
