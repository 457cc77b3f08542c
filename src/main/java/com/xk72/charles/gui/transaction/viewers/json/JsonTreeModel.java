/*
 * Adapts org.json values to the property tree-table model. Objects and arrays become branch nodes
 * whose children are PropertyNode name/value pairs. Every other value is a leaf that the base
 * model names and formats.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyTreeTableModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTreeModel extends PropertyTreeTableModel {
  public JsonTreeModel(final Object value) {
    super(value);
  }

  /**
   * Labels the three org.json container and null types and leaves every other value to the base
   * model.
   */
  protected String typeName(Object value) {
    if (value instanceof JSONObject) {
      return "Object";
    } else if (value instanceof JSONArray) {
      return "Array";
    } else if (value == JSONObject.NULL) {
      return "Null";
    } else {
      return super.typeName(value);
    }
  }

  protected Object formatValue(Object value) {
    if (value instanceof JSONObject || value instanceof JSONArray) {
      // Containers show no value cell; only their children carry values.
      return null;
    } else {
      return super.formatValue(value);
    }
  }

  protected Object childAt(Object object, int index) {
    if (object instanceof JSONObject) {
      try {
        // Children follow the order of names(), and index i picks the i-th key from it.
        String name = (String) ((JSONObject) object).names().get(index);
        Object value = ((JSONObject) object).get(name);
        return new PropertyNode(name, value);
      } catch (JSONException e) {
        // A lookup error yields a null child instead of an exception.
        return null;
      }
    } else if (object instanceof JSONArray) {
      try {
        // Array elements are labelled by position, so index 2 shows as [2].
        return new PropertyNode("[" + index + "]", ((JSONArray) object).get(index));
      } catch (JSONException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  protected int countChildren(Object object) {
    if (object instanceof JSONObject) {
      return ((JSONObject) object).length();
    } else if (object instanceof JSONArray) {
      return ((JSONArray) object).length();
    } else {
      // Any non-container value has no children, which makes it a leaf.
      return 0;
    }
  }
}
