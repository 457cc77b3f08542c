/*
 * Extends the AMF tree model so that an AMF remoting method list becomes the top level. The list's
 * children are its methods. Each method has exactly two children: its parameters and its result.
 * Anything that is not a method list or a method falls back to the AMF handling in AmfNode.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFArray;
import com.xk72.amf.rpc.AMFRPC$AMFMethodList;
import com.xk72.amf.rpc.AMFRPCMethod;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;

final class AMFRPCTreeModel extends AmfNode {
    public AMFRPCTreeModel(AMFRPC$AMFMethodList methodList) {
        // The root is a PropertyNode labelled "Methods" that wraps the whole list.
        super(new PropertyNode("Methods", methodList));
    }

    protected final String typeName(Object userObject) {
        if (userObject instanceof AMFRPCMethod) {
            return "Method";
        }

        return super.typeName(userObject);
    }

    /**
     * A method row shows its target in the value column.
     */
    protected final Object formatValue(Object userObject) {
        if (userObject instanceof AMFRPCMethod) {
            return ((AMFRPCMethod) userObject).getTarget();
        }

        return super.formatValue(userObject);
    }

    /**
     * For a method, index 0 gives the parameters and index 1 gives the result. Any other index
     * falls through to the superclass.
     */
    protected final Object getChild2(Object parent, int index) {
        if (parent instanceof AMFRPC$AMFMethodList) {
            AMFRPC$AMFMethodList parts = (AMFRPC$AMFMethodList) parent;
            return parts.get(index);
        } else if (parent instanceof AMFRPCMethod) {
            switch (index) {
                case 0:
                    return new PropertyNode("Parameters", ((AMFRPCMethod) parent).getParameters());
                case 1:
                    Object result = ((AMFRPCMethod) parent).getResult();
                    // An array result is labelled "Results" and built with the four-argument
                    // PropertyNode constructor. Any other result is labelled "Result".
                    if (result instanceof AMFArray) {
                        return new PropertyNode("Results", result, "", null);
                    }
                    return new PropertyNode("Result", result);
            }
        }

        return super.getChild2(parent, index);
    }

    protected final int countChildren(Object parent) {
        if (parent instanceof AMFRPC$AMFMethodList) {
            AMFRPC$AMFMethodList methodList = (AMFRPC$AMFMethodList) parent;
            return methodList.size();
        } else if (parent instanceof AMFRPCMethod) {
            // Two children per method, matching the two cases in getChild2.
            return 2;
        }

        return super.countChildren(parent);
    }
}
