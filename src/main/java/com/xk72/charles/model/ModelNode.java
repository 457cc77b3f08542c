/*
 * Base of a tree of model nodes: each node has at most one parent, a lazily created child list,
 * serializable properties and two kinds of listeners. Adding or removing a child, or firing a
 * change, notifies the node's own listeners. The same event then walks up through every ancestor,
 * notifying their descendant listeners. Child lists are guarded by each node's own monitor, while
 * the listener lists of all nodes are guarded by the single static dispatcher, which also delivers
 * the events.
 */
package com.xk72.charles.model;

import com.xk72.lib.EventDispatcher;
import com.xk72.lib.ListenerNotifier;
import com.xk72.lib.ThreadedEventDispatcher;
import com.xk72.net.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ModelNode implements Serializable {
	private static final long serialVersionUID = -4687613433043344656L;
	
	/**
	 * Created on the first addChild; null and empty both mean no children.
	 */
	protected List children;
	protected ModelNode parent;
	
	/**
	 * Transient, so listeners are not serialized; after deserialization the lists start as null
	 * and are recreated on the next add.
	 */
	private transient ArrayList listeners;
	private transient ArrayList descendantListeners;
	
	/**
	 * Shared by all nodes; its monitor is the lock for every listener list.
	 */
	private static EventDispatcher eventDispatcher = new ThreadedEventDispatcher();
	private Map properties;

	public ModelNode() {
	}
	
	/**
	 * For clones: gives the copy its own child list and property map so later edits don't reach
	 * the original. The child nodes and property values themselves stay shared. Listeners are
	 * dropped, so the copy starts without any.
	 */
	protected void deepClone() {
		if (children != null) {
			children = new ArrayList(children);
		}
		if (properties != null) {
			properties = new HashMap(properties);
		}
		listeners = null;
		descendantListeners = null;
	}
	
	/**
	 * A node already present by equals is ignored; otherwise the node is added, linked to its
	 * parent and a child-added event is fired. A node that already has another parent makes
	 * setParent throw IllegalStateException.
	 */
	public synchronized void addChild(final ModelNode node) {
		if (children == null) {
			children = new ArrayList();
		}		
		if (!children.contains(node)) {
			children.add(node);
			node.setParent(this);
			final ModelEvent event = new ModelEvent(this);
			event.setSubject(node);
			fireModelListenerModelChildAdded(event);
		}		
	}

	/**
	 * Sets a parent only when none is set, and passing null detaches, so re-attaching requires
	 * detaching first.
	 */
	protected void setParent(final ModelNode node) {
		if (node != null) {
			if (parent == null) {
				parent = node;
			} else {
				throw new IllegalStateException("ModelNode may only have one parent");
			}
		} else if (parent != null) {
			parent = null;
		}
	}
	
	public synchronized boolean removeChild(final ModelNode node) {	
		if (children != null) {
			final boolean success = children.remove(node);
			if (success) {
				node.setParent(null);
				final ModelEvent event = new ModelEvent(this);
				event.setSubject(node);
				fireModelListenerModelChildRemoved(event);
			}
			return success;
		}
		return false;
	}

	/**
	 * Repeatedly takes the first child under the lock, then clears and removes it outside the
	 * lock. This keeps the child's recursive clear and the resulting events from running while
	 * this node is locked. The loop ends once the list is empty.
	 */
	public void clear() {
		if (children == null) {
			return;
		}
		while (true) {
			ModelNode child;
			synchronized (this) {
				if (children.isEmpty()) {
					break;
				} else {
					child = (ModelNode)children.get(0);
				}
			}
			child.clear();
			removeChild(child);
		}
	}
	
	/**
	 * Empties the subtree, then detaches this node from its parent, firing child-removed events
	 * along the way.
	 */
	public void remove() {
		clear();
		if (parent != null) {
			parent.removeChild(this);
		}
	}
	
	public synchronized int size() {
		if (children != null) {
			return children.size();
		} else {
			return 0;
		}
	}
	
	public synchronized boolean isEmpty() {
		if (children != null) {	
			return children.isEmpty();
		} else {
			return true;
		}
	}
	
	public abstract String toString();
	
	/**
	 * Returns an unmodifiable snapshot, so callers can iterate while the tree keeps changing.
	 */
	public synchronized List getChildren() {		
		if (children != null) {
			return Collections.unmodifiableList(new ArrayList(children));
		} else {
			return Collections.EMPTY_LIST;
		}
	}
	
	public ModelNode getParent() {
		return parent;
	}

	/**
	 * Own listeners receive only the events fired on this node itself.
	 */
	public void addModelListener(final ModelListener listener) {
		synchronized (eventDispatcher) {
			if (listeners == null) {
				listeners = new ArrayList();
			}
			listeners.add(listener);
		}
	}

	public void removeModelListener(final ModelListener listener) {
		synchronized (eventDispatcher) {
			if (listeners != null) {
				listeners.remove(listener);
			}
		}
	}
	
	/**
	 * Descendant listeners receive events fired by any node below this one, at any depth.
	 */
	public void addModelDescendantListener(final ModelNodeListener listener) {
		synchronized (eventDispatcher) {
			if (descendantListeners == null) {
				descendantListeners = new ArrayList();
			}
			descendantListeners.add(listener);
		}
	}

	public void removeModelDescendantListener(final ModelNodeListener listener) {
		synchronized (eventDispatcher) {
			if (descendantListeners != null) {
				descendantListeners.remove(listener);
			}
		}
	}

	protected void fireModelListenerModelChildAdded(final ModelEvent event) {
		synchronized (eventDispatcher) {
			eventDispatcher.dispatch(event, CHILD_ADDED_EVENT, listeners);
		}
		// The parent is read once into a local, so a concurrent detach between the check and the
		// call cannot cause a NullPointerException.
		final ModelNode parent = this.parent;
		if (parent != null) {
			parent.notifyDescendantsChildAdded(event);
		}
	}
	
	protected void fireModelListenerModelChildRemoved(final ModelEvent event) {
		synchronized (eventDispatcher) {
			eventDispatcher.dispatch(event, CHILD_REMOVED_EVENT, listeners);
		}
		final ModelNode parent = this.parent;
		if (parent != null) {
			parent.notifyDescendantsChildRemoved(event);
		}
	}
	
	protected void fireModelListenerModelChanged(final ModelEvent event) {
		synchronized (eventDispatcher) {
			eventDispatcher.dispatch(event, CHANGED_EVENT, listeners);
		}
		final ModelNode parent = this.parent;
		if (parent != null) {
			parent.notifyDescendantsChanged(event);
		}
	}	
	
	// walks up from this node notifying each ancestor's descendant listeners
	private void notifyDescendantsChildAdded(final ModelEvent event) {
		ModelNode current = this;
		while (true) {
			synchronized (eventDispatcher) {
				eventDispatcher.dispatch(event, DESCENDANT_CHILD_ADDED_EVENT, current.descendantListeners);
			}
			final ModelNode parent = current.parent;
			if (parent == null) {
				break;
			} else {
				current = parent;
			}
		}
	}

	private void notifyDescendantsChildRemoved(final ModelEvent event) {
		ModelNode current = this;
		while (true) {
			synchronized (eventDispatcher) {
				eventDispatcher.dispatch(event, DESCENDANT_CHILD_REMOVED_EVENT, current.descendantListeners);
			}
			final ModelNode parent = current.parent;
			if (parent == null) {
				break;
			} else {
				current = parent;
			}
		}
	}

	private void notifyDescendantsChanged(final ModelEvent event) {
		ModelNode current = this;
		while (true) {
			synchronized (eventDispatcher) {
				eventDispatcher.dispatch(event, DESCENDANT_CHANGED_EVENT, current.descendantListeners);
			}
			final ModelNode parent = current.parent;
			if (parent == null) {
				break;
			} else {
				current = parent;
			}
		}
	}
	
	public void putProperty(final String key, final Serializable value) {
		if (properties == null) {
			properties = new HashMap();
		}
		properties.put(key, value);
	}
	
	public Serializable getProperty(final String key) {
		if (properties != null) {
			return (Serializable)properties.get(key);
		} else {
			return null;
		}
	}
	
	public void removeProperty(final String key) {
		if (properties != null) {
			properties.remove(key);
		}
	}
	
	/**
	 * Returns a read-only view backed by the map, not a copy, so later puts show through.
	 */
	public Map getProperties() {
		if (properties != null) {
			return Collections.unmodifiableMap(properties);
		} else {
			return Collections.EMPTY_MAP;
		}
	}
	
	public abstract Location toLocation();

    /**
     * Passed to dispatch to select the kind of event: the first three go to a node's own
     * listeners, and the DESCENDANT ones go to ancestors' descendant listeners.
     */
    private static ListenerNotifier CHILD_ADDED_EVENT = new ChildAddedNotifier();
    private static ListenerNotifier CHILD_REMOVED_EVENT = new ChildRemovedNotifier();
    private static ListenerNotifier CHANGED_EVENT = new ModelChangedNotifier();
    private static ListenerNotifier DESCENDANT_CHILD_ADDED_EVENT = new ModelNodeAddedInvoker();
    private static ListenerNotifier DESCENDANT_CHILD_REMOVED_EVENT = new ModelNodeRemovedInvoker();
    private static ListenerNotifier DESCENDANT_CHANGED_EVENT = new ModelNodeChangedInvoker();
}
