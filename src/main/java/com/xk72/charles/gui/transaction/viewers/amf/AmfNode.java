/*
 * Tree-table model for decoded AMF data. It maps messages, header and body parts, mixed and typed
 * arrays, externalized objects, lists and references onto labelled child nodes. countChildren and
 * getChild2 define the shape of the tree, and childAt caches each child after it is first built.
 * findPath searches the tree depth-first for a given object, comparing by identity. That is how a
 * reference is resolved to the row of the object it points to.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFArray;
import com.xk72.amf.AMFBodyPart;
import com.xk72.amf.AMFDataValue;
import com.xk72.amf.AMFExternalizedObject;
import com.xk72.amf.AMFHeaderPart;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.AMFMixedArray;
import com.xk72.amf.AMFReference;
import com.xk72.amf.AMFStream;
import com.xk72.amf.AMFTypedObject;
import com.xk72.amf.AMFValue;
import com.xk72.charles.gui.transaction.viewers.lib.BeanProperty;
import com.xk72.charles.gui.transaction.viewers.lib.ListItemProperty;
import com.xk72.charles.gui.transaction.viewers.lib.MapEntryProperty;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyNode;
import com.xk72.charles.gui.transaction.viewers.lib.PropertyTreeTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

public class AmfNode extends PropertyTreeTableModel {
    /**
     * Maps each parent to an array of its children. The array is sized from getChildCount on first
     * access, so it relies on that count not changing afterwards. Entries are never removed.
     */
    private Map childCache = new HashMap();

    public AmfNode(Object root) {
        super(root);
    }

    /**
     * Returns null when the object is not found. Otherwise returns a root-first path whose last
     * element is the wrapper node that holds the object.
     */
    public final TreePath findPath(Object obj) {
        TreePath result = null;

        // searchPath builds its list from leaf to root. For example, [node, parentB, root] is
        // reversed into the path [root, parentB, node]. A new visited set is used for each search.
        List pathToNode = searchPath(getRoot(), obj, new HashSet());
        if (pathToNode != null) {
            Object[] nodes = new Object[pathToNode.size()];
            for (int i = 0; i < nodes.length; i++) {
                nodes[i] = pathToNode.get(pathToNode.size() - i - 1);
            }
            result = new TreePath(nodes);
        }

        return result;
    }

    /**
     * Depth-first search for the node holding the target; returns the path
     * from that node back up to the given parent, or null if not found.
     */
    private List searchPath(Object parent, Object target, Set visited) {
        // The parent is marked before its children are scanned, so a child that leads back to it
        // is not entered again.
        visited.add(parent);

        int count = getChildCount(parent);
        for (int i = 0; i < count; i++) {
            Object node = getChild(parent, i);
            Object recordNode = node;
            PropertyNode wrapper;
            // The unwrapped value is used only for comparison. recordNode keeps the wrapper,
            // because the tree path must be made of the model's own nodes.
            if (node instanceof PropertyNode) {
                wrapper = (PropertyNode) node;
                node = wrapper.getValue();
            }
            // An externalized object is compared through its data, so a target equal to the inner
            // data matches the node that wraps it.
            if (node != target && node instanceof AMFExternalizedObject) {
                AMFExternalizedObject externalizedObject = (AMFExternalizedObject) node;
                Object data = externalizedObject.getData();
                node = data;
            }
            // Matching is by identity (==), not equals, so an equal but separate object is not a
            // match.
            if (node == target) {
                List path = new ArrayList();
                path.add(recordNode);
                path.add(parent);
                return path;
            }

            // Recurses only into nodes that have not been entered yet. On a hit, each level
            // appends its parent, so the list grows from leaf to root.
            if (!visited.contains(recordNode)) {
                List childPath = searchPath(recordNode, target, visited);
                if (childPath != null) {
                    childPath.add(parent);
                    return childPath;
                }
            }
        }

        return null;
    }

    /**
     * AMFValue is checked first, so an AMFValue that is also a Collection reports its own type.
     * Other collections show an empty type.
     */
    protected String typeName(Object value) {
        if (value instanceof AMFValue) {
            return ((AMFValue) value).getType();
        }
        if (value instanceof AMFStream) {
            return "Stream";
        }
        if (value instanceof AMFMessage) {
            return "Message";
        }
        if (value instanceof AMFBodyPart) {
            return "Body Part";
        }
        if (value instanceof AMFHeaderPart) {
            return "Header Part";
        }
        if (value instanceof Collection) {
            return "";
        }

        return super.typeName(value);
    }

    /**
     * Typed objects are checked before the container types, so a typed object shows its class name
     * even if it is also one of them. Containers and parts return null and show no value.
     */
    protected Object formatValue(Object obj) {
        if (obj instanceof AMFTypedObject) {
            AMFTypedObject typed = (AMFTypedObject) obj;
            return typed.getName();
        }
        if (obj instanceof AMFBodyPart ||
                obj instanceof AMFHeaderPart ||
                obj instanceof AMFMessage ||
                obj instanceof AMFArray ||
                obj instanceof AMFDataValue) {
            return null;
        }
        // A resolved reference shows its target's formatted value. When the target is null, the
        // reference falls through to the superclass.
        if (obj instanceof AMFReference) {
            AMFReference ref = (AMFReference) obj;
            AMFValue referencee = ref.getReferencee();
            if (referencee != null) {
                return formatValue(referencee);
            }
        }

        return super.formatValue(obj);
    }

    /**
     * A null slot means the child is not built yet, so a getChild2 result of null is rebuilt on
     * every call. The index must be below the child count recorded when the array was first
     * created.
     */
    protected final Object childAt(Object parent, int index) {
        Object[] children = (Object[]) childCache.get(parent);
        if (children == null) {
            children = new Object[getChildCount(parent)];
            childCache.put(parent, children);
        }

        if (children[index] == null) {
            children[index] = getChild2(parent, index);
        }

        return children[index];
    }

    /**
     * Each branch must agree with countChildren. For example, a body part has 3 children: index 0
     * is Target, 1 is Response, and any other index is Content.
     */
    protected Object getChild2(Object parent, int index) {
        if (parent instanceof AMFMessage) {
            AMFMessage amf = (AMFMessage) parent;

            // An index other than 0 or 1 leaves the switch and returns null.
            switch (index) {
                case 0:
                    return new PropertyNode("Header", amf.getHeaders());
                case 1:
                    return new PropertyNode("Body", amf.getBodies());
            }
        } else if (parent instanceof AMFBodyPart) {
            switch (index) {
                case 0:
                    return new BeanProperty("Target", parent, "target");
                case 1:
                    return new BeanProperty("Response", parent, "response");
            }

            return new BeanProperty("Content", parent, "data");
        } else if (parent instanceof AMFHeaderPart) {
            switch (index) {
                case 0:
                    return new BeanProperty("Name", parent, "name");
                case 1:
                    return new BeanProperty("Must Understand", parent, "mustUnderstand");
            }

            return new BeanProperty("Content", parent, "content");
        } else if (parent instanceof AMFMixedArray) {
            AMFMixedArray obj = (AMFMixedArray) parent;

            // Plain mixed arrays are treated as dynamic. Typed objects take this flag from their
            // class definition.
            boolean dynamic = true;

            if (obj instanceof AMFExternalizedObject) {
                AMFExternalizedObject ext = (AMFExternalizedObject) obj;
                Object data = ext.getData();

                // Data that is an array passes its own children up in place of the externalized
                // object. Other data appears as one unlabelled child, matching the count of 1 in
                // countChildren.
                if (data instanceof AMFArray) {
                    return getChild(data, index);
                }
                return new PropertyNode("", data);
            } else if (obj instanceof AMFTypedObject) {
                AMFTypedObject typed = (AMFTypedObject) obj;
                dynamic = typed.getClassDefinition().isDynamic();
            }

            // The key order follows getKeysInOrder, so the same index always gives the same key.
            String key = (String) obj.getKeysInOrder().get(index);
            return new MapEntryProperty(key, obj, dynamic);
        } else if (parent instanceof List) {
            // The label is the index in brackets; for example, index 2 gives "[2]".
            return new ListItemProperty("[" + index + "]", (List) parent, index);
        } else if (parent instanceof AMFReference) {
            AMFReference ref = (AMFReference) parent;
            // A reference shows its target's children as its own. countChildren returns 0 when
            // there is no target, so this branch is reached only for a non-null target.
            return getChild(ref.getReferencee(), index);
        }

        return null;
    }

    /**
     * AMFArray is tested before Collection, so an externalized array is counted through its data
     * rather than as a plain collection. Any unrecognised object is a leaf.
     */
    protected int countChildren(Object parent) {
        if (parent instanceof AMFMessage) {
            return 2;
        } else if (parent instanceof AMFBodyPart) {
            return 3;
        } else if (parent instanceof AMFHeaderPart) {
            return 3;
        } else if (parent instanceof AMFArray) {
            if (parent instanceof AMFExternalizedObject) {
                AMFExternalizedObject ext = (AMFExternalizedObject) parent;
                Object data = ext.getData();
                // Must agree with getChild2: data that is an array contributes its own count, and
                // anything else counts as one child.
                if (data instanceof AMFArray) {
                    return getChildCount(data);
                }
                return 1;
            }

            AMFArray obj = (AMFArray) parent;
            return obj.size();
        } else if (parent instanceof Collection) {
            return ((Collection) parent).size();
        } else if (parent instanceof AMFReference) {
            AMFReference ref = (AMFReference) parent;
            AMFValue referencee = ref.getReferencee();
            return referencee != null ? getChildCount(referencee) : 0;
        }

        return 0;
    }
}
