/*
 * Wraps the frame's own select so new nodes are picked only when the frame's auto-scroll settings
 * allow it.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.session.list.NodeSelector;
import com.xk72.charles.model.ModelNode;

// Automatically selects a node in the table
final class AutoScrollSelector implements NodeSelector {
	private AbstractSessionFrame frame;

	AutoScrollSelector(AbstractSessionFrame frame) {
		this.frame = frame;
	}

	/**
	 * Returns false without selecting unless the tabs exist, auto-scroll is on and not temporarily
	 * paused, and the sequence view is active; otherwise the frame's select result is returned.
	 */
	public final boolean select(ModelNode node) {
		if (frame.navTabs == null
				|| (frame.autoScrollSequence == false || frame.temporarilyDisableAutoScrollSequence)
				|| frame.activeNavigator() != frame.sequenceNav)
			return false;
		return frame.select(node);
	}

	/**
	 * Search hits are ignored by this selector.
	 */
	public final void select(SearchHit searchHit) {
	}
}
