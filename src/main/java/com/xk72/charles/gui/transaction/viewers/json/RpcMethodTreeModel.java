/*
 * Adapts an RPCMethodList to the JSON tree model, with a root named Methods holding one node per
 * call. Each method node has a Parameters child and, when present, a Result child and an Error
 * child. Parameter, result and error values are shown through the JSON rules of the parent model.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;

public final class RpcMethodTreeModel extends JsonTreeModel {
  public RpcMethodTreeModel(RPCMethodList methodList) {
    // The list is wrapped in a PropertyNode so the hidden root has the name Methods.
    super(new PropertyNode("Methods", methodList));
  }

  protected final String typeName(Object value) {
    if (value instanceof RPCMethod) {
      return "Method";
    } else {
      return super.typeName(value);
    }
  }

  protected final Object formatValue(Object value) {
    if (value instanceof RPCMethod) {
      // Method rows show an empty value cell instead of a formatted object.
      return "";
    } else {
      return super.formatValue(value);
    }
  }

  protected final Object childAt(Object object, int index) {
    if (object instanceof RPCMethodList) {
      return ((RPCMethodList) object).get(index);
    } else {
      if (object instanceof RPCMethod) {
        RPCMethod methodCall = (RPCMethod) object;

        // Index 0 is always Parameters; index 1 is Result when one exists, and otherwise Error.
        if (index == 0) {
          return new PropertyNode("Parameters", methodCall.getParameters());
        } else if (index == 1 && methodCall.getResult() != null) {
          return new PropertyNode("Result", methodCall.getResult());
        } else if (index > 0 && methodCall.getFault() != null) {
          return new PropertyNode("Error", methodCall.getFault());
        } else {
          return null;
        }

      } else {
        return super.childAt(object, index);
      }
    }
  }

  protected final int countChildren(Object object) {
    if (object instanceof RPCMethodList) {
      return ((RPCMethodList) object).size();
    } else {
      if (object instanceof RPCMethod) {
        RPCMethod method = (RPCMethod) object;
        // Count is 1 plus one each for a result and a fault, giving 1 to 3 children.
        if (method.getResult() != null && method.getFault() != null) {
          return 3;
        } else if (method.getResult() == null && method.getFault() == null) {
          return 1;
        } else {
          return 2;
        }
      } else {
        return super.countChildren(object);
      }
    }
  }
}
