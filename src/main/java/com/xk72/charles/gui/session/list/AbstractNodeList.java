/*
 * Maintains a list of timed session nodes sorted by start time, each paired with a value built by
 * a subclass, and keeps it in step with the session's model. The constructor registers for
 * descendant events, calls initialize, and then walks the existing tree. Add, remove and change
 * events are replayed on the Swing event thread. There, addNode applies the filter and the size
 * cap and asks the selector to select the new node. Subclasses supply createValue, updateValue and
 * onRemoved, which receive the affected list position. The list and the value map are guarded by
 * this object's monitor.
 */
package com.xk72.charles.gui.session.list;

import com.xk72.charles.lib.SortedArrayList;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.ModelNodeListener;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Timed;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

public abstract class AbstractNodeList implements ModelNodeListener {
	private NodeSelector selector;
	/**
	 * The weak keys let nodes be collected. A key here means the node is already listed, so
	 * duplicates are skipped.
	 */
	Map valuesByNode = new WeakHashMap();
	private ModelNodeFilter filter;
	protected SortedArrayList sortedNodes;
	private Session session;

	public AbstractNodeList(Session session, NodeSelector selector) {
		this.session = session;
		this.selector = selector;
		sortedNodes = new SortedArrayList(new StartTimeComparator());
		session.addModelDescendantListener(this);
		// Runs before addExisting so the subclass can prepare whatever createValue needs. Subclass
		// field initializers have not run yet at this point.
		initialize();
		addExisting(session);
	}

	protected abstract void initialize();

	public final Session getSession() {
		return session;
	}

    private void addExisting(final ModelNode node) {
		// Recursion stops at timed nodes, so their children are never listed.
		if (isTimed(node)) addNode(node);
		else synchronized (node) {
			final List l = node.getChildren();
			for (int i = 0; i < l.size(); i++) addExisting((ModelNode) l.get(i));
		}
	}

	private static boolean isTimed(ModelNode node) {
		return node instanceof Timed;
	}

	private synchronized void addNode(final ModelNode node) {
		if (valuesByNode.containsKey(node)) return;
		if (filter != null && !filter.accept(node)) return;
		updating = true;
		int pos = sortedNodes.addSorted(node);
		Object value = createValue(node, pos);
		valuesByNode.put(node, value);
		// The cap evicts from index 0, the earliest start. For example, with maxSize 100, adding
		// the 101st node removes the oldest one.
		if (maxSize > 0) {
			while (sortedNodes.size() > maxSize) removeAt(0);
		}
		if (selector != null) selector.select(node);
		updating = false;
	}

	private boolean updating;

	public final boolean isUpdating() {
		return updating;
	}

    protected final synchronized Object getValue(Object node) {
		return valuesByNode.get(node);
	}

	protected abstract Object createValue(ModelNode node, int pos);

	final synchronized void removeNode(ModelNode node) {
		int pos;
		// removeSorted returns -1 when the node is not listed, and then nothing is reported.
		if ((pos = sortedNodes.removeSorted(node)) != -1) {
			Object o;
			if ((o = valuesByNode.remove(node)) != null) onRemoved(pos, o);
		}
	}

	public final int indexOf(Object o) {
		return sortedNodes.indexOf(o);
	}

	public final int size() {
		return sortedNodes.size();
	}

	protected abstract void onRemoved(int pos, Object object);

	private synchronized void removeAt(int pos) {
		Object o1;
		Object o2;
		if ((o1 = sortedNodes.remove(pos)) != null) {
			if ((o2 = valuesByNode.remove(o1)) != null) onRemoved(pos, o2);
		}
	}

	private synchronized ModelNode nodeAt(int index) {
		return (ModelNode) sortedNodes.get(index);
	}

	@Override
	public final void onNodeAdded(ModelEvent e) {
		final ModelNode node;
		if (isTimed(node = (ModelNode) e.getSubject())) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					addNode(node);
				}
			});
        }
	}

	@Override
	public final void onNodeRemoved(ModelEvent e) {
		final ModelNode node;
		if (isTimed(node = (ModelNode) e.getSubject())) {
			SwingUtilities.invokeLater(new NodeChangedTask(this, node));
        }
	}

	@Override
	public final void onNodeChanged(ModelEvent e) {
		final ModelNode node;
		if (isTimed(node = (ModelNode) e.getSource())) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Object o;
					// The value is read under the lock, but updateValue is called outside it.
					synchronized (AbstractNodeList.this) {
						o = valuesByNode.get(node);
					}
					if (o != null) updateValue(node, o);
				}
			});
        }
	}

	protected abstract void updateValue(ModelNode node, Object object);

	public final synchronized void setFilter(ModelNodeFilter f) {
		boolean hadFilter = filter != null;
		filter = f;
		if (filter != null) {
			// removeAt shifts later nodes down, so i is decremented to test the same index again.
			for (int i = 0; i < sortedNodes.size(); i++) {
				if (!filter.accept((ModelNode) sortedNodes.get(i))) {
					removeAt(i);
					i--;
				}
			}
		}
		// a previous filter may have hidden nodes that now pass
		if (hadFilter) addExisting(session);
	}

	@SuppressWarnings("unused")
	private ModelNodeFilter getFilter() {
		return filter;
	}

	private int maxSize;

	@SuppressWarnings("unused")
	private int getMaxSize() {
		return maxSize;
	}

	public final synchronized void setMaxSize(int s) {
		maxSize = s;
		if (maxSize > 0) {
			while (sortedNodes.size() > maxSize) removeAt(0);
			// Raising the cap refills the list from the session. addNode's duplicate check skips
			// nodes that are already present.
			if (sortedNodes.size() < maxSize) addExisting(session);
		}
	}
}
